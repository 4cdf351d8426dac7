/*
 * Lets the user pick content categories to filter by, then stores the choice in
 * ApplicationController's shared static state and returns RESULT_OK to the caller. The categories
 * arrive as a ContentCategories parcelable under the "content_categories" extra. If a content
 * filter is already applied, its stored ids are marked checked before the FilterGradeTagAdapter
 * list is built. Apply needs at least one checked tag, then saves the applied flag, the id list
 * and a comma-joined id string. Clear all unchecks the rows, resets those shared values and calls
 * DashboardActivity.filterRemoveFromFilter(false).
 */
package com.elnedor.schloopparent;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.elnedor.schloopparent.adapter.FilterGradeTagAdapter;
import com.elnedor.schloopparent.model.ContentCategories;
import com.elnedor.schloopparent.model.Tags;
import com.elnedor.schloopparent.widget.AWTextView;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;

import org.json.JSONArray;

public class FilterContentActivity extends AppCompatActivity {

    private RotateLoading rotateloading;
    private AWTextView apply;
    private RecyclerView recyclerViewTags;
    private FilterGradeTagAdapter mAdapter ;
    /**
     * Set only from the "content_categories" extra, and setContentForTags reads it without a null
     * check, so callers must always pass that parcelable.
     */
    private ContentCategories mContentCategories;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_filter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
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
        apply = findViewById(R.id.apply);
        recyclerViewTags = findViewById(R.id.recyclerViewTags); recyclerViewTags.setNestedScrollingEnabled(false);


        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            mContentCategories = bundle.getParcelable("content_categories");
        }

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getTagsCheck returns false when nothing is checked, so applying with an empty
                // selection only shows the toast and leaves the shared filter state unchanged.
                if(getTagsCheck()) {
                    ArrayList<Integer> insidetags = new ArrayList<>() ;

                    // Each item is tested again with isChecked, so only checked ids are collected,
                    // whatever else getAllCheckedData returns.
                    for(Tags category : mAdapter.getAllCheckedData()){
                        if(category.isChecked()){
                            insidetags.add(category.getId());
                        }
                    }

                    JSONArray array = new JSONArray(insidetags);
                    // Stripping the brackets leaves a plain comma-separated id list: ids 3 and 7
                    // give "[3,7]" and then "3,7".
                    String data = array.toString().replace("[", "").replace("]", "");

                    ApplicationController.setIsFiltereContentApplied(true);
                    ApplicationController.setCategoriesFilter(insidetags);
                    ApplicationController.setCurrentFilterCategory(data);

                    // The result intent carries no extras; the selection reaches the caller only
                    // through ApplicationController.
                    Intent BackIntent = new Intent();
                    setResult(RESULT_OK, BackIntent);
                    finish();
                }else{
                    Toast.makeText(FilterContentActivity.this, "Atleast select one category.", Toast.LENGTH_LONG).show();
                }
            }
        });

        setContentForTags();

    }

    private void setContentForTags(){

        // An earlier selection is restored only when a content filter is flagged as applied and
        // its id list exists; after Clear all the list is null, so this is skipped.
        if(ApplicationController.isFiltereContentApplied() && ApplicationController.getmFilterCategories() != null) {
            setCheckedCategories();
        }
        // The adapter gets the same Tags objects that setCheckedCategories just flagged, so the
        // restored checks show in the rows.
        mAdapter = new FilterGradeTagAdapter(this, mContentCategories.getData());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewTags.setHasFixedSize(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewTags.setLayoutManager(mLayoutManager);
        recyclerViewTags.setAdapter(mAdapter);

    }

    private void setCheckedCategories() {

        for (Tags category : mContentCategories.getData() ) {
            for(Integer id : ApplicationController.getmFilterCategories()) {
               // A match only ever sets checked and never clears it, so a category already checked
               // in the parcel stays checked.
               if(category.getId() == id){
                   category.setChecked(true);
               }
            }
        }
    }


    /**
     * Resets the rows and the shared content filter but keeps the screen open and sets no result.
     */
    public void onClickClearAll(View view) {

        mAdapter.clearAllCheckedToClear();
        ApplicationController.setIsFiltereContentApplied(false);
        ApplicationController.setmCurrentSubjects("");
        ApplicationController.setCategoriesFilter(null);
        DashboardActivity.filterRemoveFromFilter(false);


    }

    /**
     * Stops at the first checked tag; an empty list gives false.
     */
    private boolean getTagsCheck() {
        boolean flag = false;

        for(Tags category : mAdapter.getAllCheckedData()){
            if(category.isChecked()){
                flag = true;
                break;
            }
        }


        return  flag;
    }


}
