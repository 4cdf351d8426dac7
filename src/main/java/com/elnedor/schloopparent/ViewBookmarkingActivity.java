package com.elnedor.schloopparent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.elnedor.schloopparent.adapter.FollowUpBookmarkingAdapter;
import com.elnedor.schloopparent.widget.AWTextView;

/**
 * Shows the text of a "text" follow-up, given under FollowUpBookmarkingAdapter.KEY_PARCELABLE_DETAILS.
 */
public class ViewBookmarkingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_bookmarking);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((AWTextView) findViewById(R.id.data)).setText(getIntent().getStringExtra(FollowUpBookmarkingAdapter.KEY_PARCELABLE_DETAILS));
    }
}
