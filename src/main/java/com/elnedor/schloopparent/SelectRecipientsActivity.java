/*
 * Turns the recipient checkboxes into the create-circular request. onCreate reads the subject,
 * body, tag id and attachment map from the launching intent and builds the boxes from the grades
 * of the profile stored in ApplicationController; each grade gets a Recipients holder whose flags
 * the box listeners keep current. onClickSend reads those flags back by index, queues the S3
 * uploads, builds the JSON request and passes it to callCreateCircular, which posts it on a worker
 * thread and returns RESULT_OK on success.
 */
package com.elnedor.schloopparent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elnedor.schloopparent.model.Divisions;
import com.elnedor.schloopparent.model.GradeDivision;
import com.elnedor.schloopparent.model.Recipients;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.AmazonUtil;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWAppCompatCheckedButton;
import com.victor.loading.rotate.RotateLoading;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Last step of composing an e-circular: the profile's grades and divisions as checkboxes. Send
 * hands the attachments to S3 and creates the circular from CreateEcircularActivity's extras.
 */
public class SelectRecipientsActivity extends AppCompatActivity {

    private String subject, body;
    private int tagId;
    /**
     * Attachment files from the intent; only the map's values are used, each file's name forming
     * its S3 key.
     */
    private Map<String, File> mAttachment;
    /**
     * mRecipients runs parallel to mGrades: entry i holds grade i's flags, and its subDivision
     * list holds one flag per division of that grade in the same order.
     */
    private ArrayList<GradeDivision> mGrades;
    private ArrayList<Recipients> mRecipients = new ArrayList<>();
    private RotateLoading rotateloading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_recipients);
        Bundle bundle = getIntent().getExtras();
        subject = bundle.getString(CreateEcircularActivity.KEY_SUBJECT);
        body = bundle.getString(CreateEcircularActivity.KEY_BODY);
        tagId = bundle.getInt(CreateEcircularActivity.KEY_TAG);
        // The unchecked cast requires the sender to put a serializable Map of String to File under
        // this key.
        mAttachment = (Map<String, File>) bundle.getSerializable(CreateEcircularActivity.KEY_ATTACHMENTS);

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
        rotateloading = (RotateLoading) findViewById(R.id.rotateloading);

        // One box per grade, followed by one box per division; the grade's box checks or unchecks
        // all its divisions. The flags live in a Recipients per grade.
        LinearLayout ll_recipients = (LinearLayout) findViewById(R.id.ll_recipients);
        LayoutInflater inflater = LayoutInflater.from(this);
        mGrades = ApplicationController.getProfile().getGrades();
        for (GradeDivision grade : mGrades) {
            // Final so the box listeners below can capture it and write into it.
            final Recipients recipients = new Recipients();
            mRecipients.add(recipients);
            AWAppCompatCheckedButton gradeBox = (AWAppCompatCheckedButton) inflater.inflate(R.layout.single_recipient_item, ll_recipients, false);
            gradeBox.setText(grade.getGrade_name());
            ll_recipients.addView(gradeBox);
            final ArrayList<AWAppCompatCheckedButton> divisionBoxes = new ArrayList<>();
            for (Divisions division : grade.getDivisions()) {
                // Read before the box is added, so index equals this division's position in
                // grade.getDivisions() and in subDivision.
                final int index = divisionBoxes.size();
                // Every division starts unchecked, keeping subDivision the same length as the
                // divisions list.
                recipients.getSubDivision().add(false);
                AWAppCompatCheckedButton divisionBox = (AWAppCompatCheckedButton) inflater.inflate(R.layout.single_recipient_item, ll_recipients, false);
                divisionBox.setText(division.getDiv_name());
                ((LinearLayout.LayoutParams) divisionBox.getLayoutParams()).leftMargin = (int) (32 * getResources().getDisplayMetrics().density);
                divisionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        recipients.getSubDivision().set(index, isChecked);
                    }
                });
                divisionBoxes.add(divisionBox);
                ll_recipients.addView(divisionBox);
            }
            // setChecked on each division fires that division's own listener, so subDivision
            // follows the grade box; unchecking the grade clears all of its divisions too.
            gradeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    recipients.setTopDivision(isChecked);
                    for (AWAppCompatCheckedButton divisionBox : divisionBoxes) {
                        divisionBox.setChecked(isChecked);
                    }
                }
            });
        }

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSend();
            }
        });
    }

    /**
     * Sends a grade when its box or any of its divisions is checked, with the checked divisions.
     * Each attachment is handed to the TransferUtility, which uploads it in the background; the
     * circular is created at once with the S3 URL the upload will have.
     */
    private void onClickSend() {
        try {
            JSONArray grades = new JSONArray();
            // Example: a grade with divisions A and B where only B is checked sends
            // {"grade_id":g,"divisions":[B's id]}; a checked grade box whose divisions were all
            // unchecked afterwards still sends the grade with an empty array; a grade with nothing
            // checked is left out.
            for (int i = 0; i < mGrades.size(); i++) {
                JSONArray divisions = new JSONArray();
                for (int j = 0; j < mGrades.get(i).getDivisions().size(); j++) {
                    if (mRecipients.get(i).getSubDivision().get(j)) {
                        divisions.put(mGrades.get(i).getDivisions().get(j).getId());
                    }
                }
                if (mRecipients.get(i).isTopDivision() || divisions.length() > 0) {
                    JSONObject grade = new JSONObject();
                    grade.put("grade_id", mGrades.get(i).getGrade_id());
                    grade.put("divisions", divisions);
                    grades.put(grade);
                }
            }
            // With no grade selected, a dialog is shown and nothing is uploaded or posted.
            if (grades.length() == 0) {
                CommonUtils.showErrorDialog(this, getString(R.string.err_msg_recipients_empty));
                return;
            }

            JSONArray attachments = new JSONArray();
            // One timestamp per send, so all attachments of this circular share the folder
            // ecirculars/<time>/.
            long time = System.currentTimeMillis();
            for (File file : mAttachment.values()) {
                String key = "ecirculars/" + time + "/" + file.getName();
                // upload() only queues the transfer; the request below is built and sent without
                // waiting for it.
                AmazonUtil.getTransferUtility(this).upload(APIConstants.BUCKET_NAME_PROD, key, file);
                JSONObject attachment = new JSONObject();
                attachment.put("original_filename", file.getName());
                attachment.put("s3_url", "https://" + APIConstants.BUCKET_NAME_PROD + ".s3.amazonaws.com/" + key);
                attachments.put(attachment);
            }

            // Request shape: title, body, tag_id, the grades array and the attachments array.
            JSONObject request = new JSONObject();
            request.put("title", subject);
            request.put("body", body);
            request.put("tag_id", tagId);
            request.put("grades", grades);
            request.put("attachments", attachments);
            callCreateCircular(request.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the request with an APIConstants.AUTHERIZATION header followed by the stored token. A
     * true success closes the screen with RESULT_OK; a false one shows the server's error message;
     * any exception only prints a stack trace.
     */
    public void callCreateCircular(final String request) {
        rotateloading.start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.createCircular(APIConstants.AUTHERIZATION + " " + CommonUtils.getUserAccessToken(SelectRecipientsActivity.this), request);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        String strResponseBody = response.body().string();

                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateloading.isStart()) {
                                        rotateloading.stop();
                                    }
                                    // CreateEcircularActivity closes too on this result.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateloading.isStart()) {
                                        rotateloading.stop();
                                    }
                                    try {
                                        // The error field is JSON text, parsed again to read its
                                        // message; here the dialog shows whether or not the
                                        // spinner was running.
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(SelectRecipientsActivity.this, jsonObject1.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }).start();
    }
}
