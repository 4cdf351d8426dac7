/*
 * Shows the likes of a Collaboration, passed in the "likes" extra, as a vertical list through
 * LikesAdapter. onCreate wires the toolbar's back arrow to onBackPressed, looks up its views,
 * reads the extra and only then builds the list.
 */
package com.elnedor.schloopparent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elnedor.schloopparent.adapter.LikesAdapter;
import com.elnedor.schloopparent.model.Collaboration;
import com.elnedor.schloopparent.widget.AWEditText;
import com.victor.loading.rotate.RotateLoading;

public class LikesActivity extends AppCompatActivity {

    private RotateLoading rotateloading;
    private TextInputLayout input_layout_add_a_comment;
    private AWEditText add_a_comment;
    private RecyclerView recyclerViewTags;
    private LikesAdapter mAdapter ;
    /**
     * Stays null when the intent has no extras, and setLikesAdapter reads it without a check, so
     * callers must always pass the "likes" parcelable.
     */
    private Collaboration mCollaboration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These three calls show the toolbar's up arrow, and the click listener below sends it to
        // onBackPressed, so it acts like the system back key.
        getSupportActionBar().setHomeButtonEnabled(true); //for back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//for back button
        getSupportActionBar().setDisplayShowHomeEnabled(true); //for back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }); //for back button
        getSupportActionBar().setTitle("");
        rotateloading = findViewById(R.id.rotateloading);
        input_layout_add_a_comment = findViewById(R.id.input_layout_add_a_comment);
        add_a_comment = findViewById(R.id.add_a_comment);
        recyclerViewTags = findViewById(R.id.recyclerViewTags);
        recyclerViewTags.setNestedScrollingEnabled(false);

        // setLikesAdapter reads mCollaboration, so it must be set from this extra first.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mCollaboration = bundle.getParcelable("likes");
        }

        setLikesAdapter();

    }




        /**
         * The adapter is built straight from getLikes(). setHasFixedSize tells the RecyclerView
         * that item changes do not alter its own size, which lets it skip re-measuring itself.
         */
        private void  setLikesAdapter(){

            mAdapter = new LikesAdapter(this, mCollaboration.getLikes());
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerViewTags.setHasFixedSize(true);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerViewTags.setLayoutManager(mLayoutManager);
            recyclerViewTags.setAdapter(mAdapter);

    }

}
