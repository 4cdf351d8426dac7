/*
 * Shows the comments on one collaboration item and lets the signed-in parent post a new one.
 * onCreate reads the item and its list position from the intent extras, shows the parent's
 * initials, and fills the list through setCommentsAdapter, which needs that item to be set first.
 * Pressing Done in the input field sends the text to callCommentApi, which posts it on a worker
 * thread. On success it appends a locally built comment to the item's list, refreshes the list,
 * and passes the comment and position to the static adapter on FragmentFollowupSchloopMarkingTag.
 */
package com.elnedor.schloopparent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.elnedor.schloopparent.adapter.CommentsAdapter;
import com.elnedor.schloopparent.fragment.FragmentFollowupSchloopMarkingTag;
import com.elnedor.schloopparent.model.Collaboration;
import com.elnedor.schloopparent.model.Commenter;
import com.elnedor.schloopparent.model.Comments;
import com.elnedor.schloopparent.model.ParentDetails;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWEditText;
import com.elnedor.schloopparent.widget.AWTextView;
import com.victor.loading.rotate.RotateLoading;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CommentsFollowUpActivity extends AppCompatActivity {

    private RecyclerView recyclerViewTags;
    private CommentsAdapter mAdapter;
    /**
     * Item whose comments are listed; its id addresses the post request and its comment list
     * receives each new comment.
     */
    private Collaboration mCollaboration;
    /**
     * Index of the item in the caller's list, handed back with each added comment so the caller
     * can update that row.
     */
    private int mPosition;
    private AWTextView teacherName;
    private TextInputLayout input_layout_add_a_comment;
    private AWEditText add_a_comment;
    private RotateLoading rotateloading;
    private AWTextView apply;

    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // The toolbar's up arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setTitle("");

        rotateloading = (RotateLoading) findViewById(R.id.rotateloading);
        teacherName = (AWTextView) findViewById(R.id.teacherName);
        input_layout_add_a_comment = (TextInputLayout) findViewById(R.id.input_layout_add_a_comment);
        add_a_comment = (AWEditText) findViewById(R.id.add_a_comment);
        recyclerViewTags = (RecyclerView)findViewById(R.id.recyclerViewTags);
        // Nested scrolling is turned off, so the list does not take part in nested scrolling with
        // a scrolling parent.
        recyclerViewTags.setNestedScrollingEnabled(false);
        // Without extras, mCollaboration stays null, yet setCommentsAdapter at the end of onCreate
        // reads its comments.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null)
        {
            mCollaboration = bundle.getParcelable("coments");
            mPosition = bundle.getInt("position");
        }
        ParentDetails profile = ApplicationController.getProfile();
        // Shows initials rather than the full name, for example "Anita Rao" becomes "AR".
        teacherName.setText(getFirstLetterOfSenetnce(profile.getFirst_name()+" "+profile.getLast_name()));
        add_a_comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is consumed; any other action returns false so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // The raw text is tested, not trimmed, so text made only of spaces still
                    // counts as a message.
                    if (!add_a_comment.getText().toString().isEmpty()) {
                        input_layout_add_a_comment.setErrorEnabled(false);
                        CommonUtils.hideKeyboard(CommentsFollowUpActivity.this, add_a_comment);
                        if (CommonUtils.isNetworkStatusAvialable(CommentsFollowUpActivity.this)) {
                            // The request body is {"message": text}; the raw text is also passed
                            // so the local copy shows exactly what was sent.
                            JSONObject insideObject = new JSONObject();
                            try {
                                insideObject.put("message", add_a_comment.getText().toString());
                                callCommentApi(insideObject.toString(), add_a_comment.getText().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            CommonUtils.showNetworkConnectionError(CommentsFollowUpActivity.this);
                        }
                    } else {
                        input_layout_add_a_comment.setError(getString(R.string.err_message_add_comment));
                    }
                    handled = true;
                }
                return handled;
            }
        });
        setCommentsAdapter();
    }
    /**
     * Splits on single spaces, keeps the first character of each non-empty word, and uppercases
     * the result; the empty words left by double spaces are skipped, so "anita  rao" gives "AR".
     */
    private String getFirstLetterOfSenetnce(String name) {
        String[] words = name.split(" ");
        String shortname="";
        for (String w : words){
            if(w.length()>0)
                shortname += w.charAt(0);
        }
        return shortname.toUpperCase();
    }
    /**
     * Builds the list on the item's comments and is called from onCreate, and again after a
     * successful post if no adapter exists yet.
     */
    private void setCommentsAdapter() {
        mAdapter = new CommentsAdapter(CommentsFollowUpActivity.this, mCollaboration.getComments());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(CommentsFollowUpActivity.this, LinearLayoutManager.VERTICAL, false);
        // Declares that content changes never resize the RecyclerView itself, so adding a comment
        // does not re-measure it.
        recyclerViewTags.setHasFixedSize(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Stacking from the end keeps the list's order and puts its last, newest comment at the bottom.
        mLayoutManager.setStackFromEnd(true);

        recyclerViewTags.setLayoutManager(mLayoutManager);
        recyclerViewTags.setAdapter(mAdapter);
    }
    /**
     * execute() blocks, so the request runs on a new thread. Every view change is posted back with
     * runOnUiThread. A failed request stops the spinner and tells the user.
     */
    private void callCommentApi(final String request, final String message)
    {
             // The spinner starts on the UI thread before the worker thread begins; every exit
             // path below stops it.
             rotateloading.start();
            new Thread(new Runnable() {
            @Override
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                // The header value is "Token " followed by the stored access token, and the
                // collaboration id selects the item being commented on.
                Call<ResponseBody> call = mLoginService.postfollowComment("Token " + CommonUtils.getUserAccessToken(CommentsFollowUpActivity.this),
                mCollaboration.getId(), request);
                try {
                Response<ResponseBody> response = call.execute();
                // A non-2xx status goes to showRequestFailed, which receives the spinner so it can
                // be stopped.
                if (response.isSuccessful()) {
                String strResponseBody = response.body().string();
                JSONObject jsonObject = new JSONObject(strResponseBody);
                // The success field is compared as a case-insensitive string, so both a JSON
                // boolean true and the string "TRUE" count as success.
                if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(rotateloading.isStart()){
                            rotateloading.stop();
                        }
                        // The new entry is built from the local profile, not parsed from the
                        // response, and its created_at is left as an empty string.
                        Comments comments = new Comments();
                        comments.setMessage(message);
                        Commenter commenter = new Commenter();
                        ParentDetails parentDetails = ApplicationController.getProfile();
                        commenter.setLast_name(parentDetails.getLast_name());
                        commenter.setFirst_name(parentDetails.getFirst_name());
                        commenter.setId(parentDetails.getId());
                        comments.setCommenter(commenter);
                        comments.setCreated_at("");
                        mCollaboration.getComments().add(comments);
                        if(mAdapter==null) {
                            setCommentsAdapter();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // The input is cleared only after success, so text from a failed post
                        // stays in the field for another try.
                        add_a_comment.setText("");
                        // Tells the fragment's static adapter about the new comment so the row at
                        // mPosition can change without reloading.
                        FragmentFollowupSchloopMarkingTag.mAdapter.listnerCommentAdded(comments,mPosition);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The error dialog appears only while the spinner is still running; the
                        // "error" value is itself a JSON string whose "message" is shown.
                        if(rotateloading.isStart()){
                            rotateloading.stop();
                            try {
                                JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                CommonUtils.showErrorDialog(CommentsFollowUpActivity.this, jsonObject1.getString("message"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

            }

        } else {
            CommonUtils.showRequestFailed(CommentsFollowUpActivity.this, rotateloading);
        }

    } catch (Exception e) {
        e.printStackTrace();
        CommonUtils.showRequestFailed(CommentsFollowUpActivity.this, rotateloading);
    }

        }
            }).start();
    }
    /**
     * The signature matches the call made on the fragment's adapter after a successful post: the
     * new comment plus the item's position.
     */
    public interface EventListenerForCommentAdded {
        /**
         * Called when a comment has been added
         */
        void listnerCommentAdded(Comments comment, int position);
    }

}
