/*
 * Shows the tags held in ApplicationController as radio buttons, pre-checking the one whose name
 * matches the optional tag extra, ignoring case. Choosing a button returns that tag object under
 * the ActivityResult extra with RESULT_OK and closes the screen.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.elnedor.schloopparent.model.TagsResponse;
import com.elnedor.schloopparent.widget.AWAppCompatRadioButton;

public class SelectTagActivity extends AppCompatActivity {

    private RadioGroup radioGroup;
    private TagsResponse mTags;
    private String tagName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tag);
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            tagName = bundle.getString("tag");
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("");
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mTags = ApplicationController.getTags();
        int count = mTags.getTags().size();
        LayoutInflater inflater =  LayoutInflater.from(this);
        for (int i = 0; i < count; i++) {
            // Inflated with no parent, so the RadioGroup supplies the layout params when the
            // button is added.
            final AWAppCompatRadioButton view = (AWAppCompatRadioButton) inflater.inflate(R.layout.single_tag_radio_item, null, false);
            // the view id doubles as the index into the tag list
            view.setId(i);
            // Checked before the group listener is attached below, so the preselection does not
            // return a result or close the screen.
            if(tagName != null && tagName.equalsIgnoreCase(mTags.getTags().get(i).getName())){
                view.setChecked(true);
            }
            view.setText(mTags.getTags().get(i).getName());

            radioGroup.addView(view);
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Intent BackIntent = new Intent();
                BackIntent.putExtra("ActivityResult", mTags.getTags().get(radioGroup.getCheckedRadioButtonId()));
                setResult(Activity.RESULT_OK, BackIntent);
                finish();
            }
        });
    }
}
