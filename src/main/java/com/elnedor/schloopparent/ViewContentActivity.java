package com.elnedor.schloopparent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnedor.schloopparent.adapter.ContentAdapter;
import com.elnedor.schloopparent.model.Activities;
import com.elnedor.schloopparent.model.Activity;
import com.elnedor.schloopparent.model.Tags;
import com.elnedor.schloopparent.widget.AWTextView;

/**
 * Details of one activity, opened from the content lists or from a notification with the
 * Activities under ContentAdapter.KEY_ACTIVITIES.
 */
public class ViewContentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_content);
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

        Activities activities = getIntent().getParcelableExtra(ContentAdapter.KEY_ACTIVITIES);
        Activity activity = activities.getActivity();
        String topic = activity.getTopic();
        for (Tags category : activity.getCategories()) {
            topic += " | " + category.getName();
        }
        ((AWTextView) findViewById(R.id.title)).setText(activity.getTitle());
        ((AWTextView) findViewById(R.id.subject)).setText(activities.getSubject_name() + " | " + activities.getGrade_name());
        ((AWTextView) findViewById(R.id.middle)).setText(topic);
        ((AWTextView) findViewById(R.id.bottom)).setText(activity.getTeaches());
        Glide.with(this).load(activity.getThumbnail() == null ? R.drawable.content : activity.getThumbnail().getS3_url())
                .error(R.drawable.content)
                .into((ImageView) findViewById(R.id.thumbnail));
    }
}
