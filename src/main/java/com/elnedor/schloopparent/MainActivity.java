/*
 * Runs the login screen: it checks the entered email and password, posts them to the login service
 * and saves the returned token and user id through CommonUtils. Each network call runs Retrofit's
 * blocking execute() on a new thread, starts the shared RotateLoading spinner while it waits, and
 * moves to the UI thread to show dialogs. When a token is already stored, onCreate skips the form
 * and fetches the parent's details, which are kept in ApplicationController before
 * DashboardActivity opens. An intent carrying type, id and student_id also fetches one activity or
 * e-circular, and those three values are passed on to the dashboard.
 */
package com.elnedor.schloopparent;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.google.gson.Gson;
import com.elnedor.schloopparent.model.Activities;
import com.elnedor.schloopparent.model.Ecircular;
import com.elnedor.schloopparent.model.ParentDetails;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWEditText;
import com.elnedor.schloopparent.widget.AWTextView;
import com.victor.loading.rotate.RotateLoading;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    private TextInputLayout input_layout_email;
    private TextInputLayout input_layout_password;
    private AWEditText email;
    private AWEditText password;
    /**
     * True while the password shows as plain text; onClickShowPassword flips it on each tap.
     */
    boolean showPasswordFlag;
    private RotateLoading rotateloading;
    /**
     * Copied from the launching intent's extras in onCreate; callUserDetails forwards them to
     * DashboardActivity when isNotificationRecieved is set.
     */
    private int mId, mStudent_id;
    private String mType;

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final static int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x4;
    /**
     * Set in onCreate when the intent carried a type; tells callUserDetails to forward type, id
     * and student_id.
     */
    private boolean isNotificationRecieved;

    /**
     * Permissions checked at startup; checkPermissions asks for every missing one in a single
     * request.
     */
    String[] permissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.MANAGE_DOCUMENTS"};

    /**
     * Validating email
     */
    private static boolean isValidEmail(String email) {
        // TextUtils.isEmpty rejects null and empty input first, so the pattern matcher never
        // receives null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        // Asks for any missing permissions each time the screen is created, before the views are
        // bound.
        checkPermissions();
        email = (AWEditText) findViewById(R.id.email);
        password = (AWEditText) findViewById(R.id.password);
        input_layout_email = (TextInputLayout) findViewById(R.id.input_layout_email);
        input_layout_password = (TextInputLayout) findViewById(R.id.input_layout_password);
        rotateloading = (RotateLoading) findViewById(R.id.rotateloading);

        Bundle bundle = getIntent().getExtras();
        // The type extra decides whether this start came with an item to open; id and student_id
        // must then be present as Integer extras, because the casts unbox them and a missing one
        // would throw.
        if (getIntent().getStringExtra("type") != null) {
            mType = bundle.getString("type");
            mId = (int) bundle.get("id");
            mStudent_id = (int) bundle.get("student_id");
            // The single-item endpoints take a body such as {"student_id":12}.
            JSONObject mObject = new JSONObject();
            try {
                mObject.put("student_id", mStudent_id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (mType != null) {
                // A type other than these two opens nothing here but is still forwarded to the
                // dashboard later.
                switch (mType) {
                    case "activity":
                        callSingleActivityApi(mId, mObject.toString());
                        break;

                    case "ecircular":
                        callSingleCircularApi(mId, mObject.toString());
                        break;
                }
            }
        }
        if (mType != null) {
            isNotificationRecieved = true;
        }
        // A stored token means an earlier login, so the form is skipped and the details call
        // starts; it can run at the same time as a single-item call started above, and both use
        // the same spinner.
        if (!CommonUtils.getUserAccessToken(this).equalsIgnoreCase("")) {
            callUserDetails();
        }
    }

    public void onClickForgotPassword(View view) {
        startActivity(new Intent(this, ForgotPassword.class));
    }

    /**
     * view is the clicked view; its findViewById finds the label only if the view is, or contains,
     * show_password.
     */
    public void onClickShowPassword(View view) {
        if (!showPasswordFlag) {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordFlag = true;
            ((AWTextView) view.findViewById(R.id.show_password)).setText(getString(R.string.hide));
        } else {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordFlag = false;
            ((AWTextView) view.findViewById(R.id.show_password)).setText(getString(R.string.show));
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        password.setSelection(password.length());
    }

    /**
     * Builds {"parent":{"email":...,"password":...}} from the trimmed fields and posts it, but
     * only with a network and when both fields pass validation; without a network only the
     * connection error is shown.
     */
    public void onClickLogin(View view) {
        if (CommonUtils.isNetworkStatusAvialable(MainActivity.this)) {
            if (validateEmailPasswordFields()) {
                JSONObject userObject = new JSONObject();
                JSONObject insideObject = new JSONObject();
                try {
                    insideObject.put("email", email.getText().toString().trim());
                    insideObject.put("password", password.getText().toString().trim());
                    userObject.put("parent", insideObject);
                    callLoginAPI(userObject.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            CommonUtils.showNetworkConnectionError(this);
        }
    }

    /**
     * Runs the login call synchronously on a worker thread. On success it stores the token and
     * user id, then sends a first-time sign-in to ChangePasswordActivity and everyone else to
     * callUserDetails. A non-successful HTTP status or any exception stops the spinner and shows an
     * error dialog.
     */
    public void callLoginAPI(final String request) {
        rotateloading.start();
        new Thread(new Runnable() {
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.loginPost(request.toString());
                try {
                    // execute() blocks until the server answers, which is why this runs off the UI
                    // thread.
                    Response < ResponseBody > response = call.execute();
                    if (response.isSuccessful()) {
                        final String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        // getString turns a JSON boolean into the text "true" or "false", so this
                        // matches both a boolean and a string success field.
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            CommonUtils.setUserAccessToken(MainActivity.this, jsonObject.getJSONObject("data").getString("token"));
                            CommonUtils.setUserId(MainActivity.this, jsonObject.getJSONObject("data").getInt("id"));
                            // First sign-in opens the password change screen with the first and
                            // last names and closes this one, straight from the worker thread.
                            if (jsonObject.getJSONObject("data").getString("first_sign_in").equalsIgnoreCase("true")) {
                                try {
                                    Intent intent = new Intent(MainActivity.this, ChangePasswordActivity.class);
                                    intent.putExtra("first_name", jsonObject.getJSONObject("data").getString("first_name"));
                                    intent.putExtra("last_name", jsonObject.getJSONObject("data").getString("last_name"));
                                    startActivity(intent);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // callUserDetails runs only when the spinner is still
                                        // running; it starts the spinner again itself.
                                        if (rotateloading.isStart()) {
                                            rotateloading.stop();
                                            callUserDetails();
                                        }
                                    }
                                });
                            }
                        } else {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateloading.isStart()) {
                                        rotateloading.stop();
                                        try {
                                            // The error field holds JSON; getString returns it as
                                            // text, which is parsed again to read its message.
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                            CommonUtils.showErrorDialog(MainActivity.this, jsonObject1.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        // A non-2xx status goes to CommonUtils.showRequestFailed together with the
                        // spinner, called from this worker thread.
                        CommonUtils.showRequestFailed(MainActivity.this, rotateloading);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showRequestFailed(MainActivity.this, rotateloading);
                }
            }
        }).start();
    }

    public void onClickSignUp(View view) {
        startActivity(new Intent(this, SignUpActivity.class));
    }

    /**
     * Both fields are checked every time so each shows its own error at once, and counter reaches
     * 2 only when both pass. The password must be 6 to 10 characters after trimming: "abc12" (5)
     * and "abcdefghijk" (11) fail, "abcdef" passes.
     */
    private boolean validateEmailPasswordFields() {
        int counter = 0;
        if (email.getText().toString().trim().isEmpty()) {
            input_layout_email.setError(getString(R.string.err_msg_email_empty));
        } else if (!isValidEmail(email.getText().toString().trim())) {
            input_layout_email.setError(getString(R.string.err_msg_email_valid));
        } else {
            // setErrorEnabled(false) clears an error left from an earlier attempt.
            input_layout_email.setErrorEnabled(false);
            counter++;
        }
        if (password.getText().toString().trim().isEmpty()) {
            input_layout_password.setError(getString(R.string.err_msg_password_empty));
        } else if ((password.getText().toString().trim().length() < 6) || (password.getText().toString().trim().length() > 10)) {
            input_layout_password.setError(getString(R.string.err_max_min_password));
        } else {
            input_layout_password.setErrorEnabled(false);
            counter++;
        }
        if (counter == 2) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when every listed permission is already granted; otherwise it requests the
     * missing ones and returns false before the user has answered.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
            }
            break;
        }
    }

    /**
     * Fetches the parent's profile with the stored token in a "Token <value>" header. On success
     * Gson maps the data object into ParentDetails, which is stored in ApplicationController where
     * other screens such as SelectRecipientsActivity read its grades; then DashboardActivity opens
     * and this screen finishes, both from the worker thread. A false success shows the server's
     * message, and HTTP or parsing failures go to showRequestFailed.
     */
    public void callUserDetails() {
        rotateloading.start();
        new Thread(new Runnable() {
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.getUserDetails("Token " + CommonUtils.getUserAccessToken(MainActivity.this));
                try {
                    Response < ResponseBody > response = call.execute();
                    if (response.isSuccessful()) {
                        final String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            ParentDetails parentDetails = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data")), ParentDetails.class);
                            ApplicationController.setProfile(parentDetails);
                            Intent intent = new Intent(MainActivity.this, DashboardActivity.class);
                            if (isNotificationRecieved) {
                                intent.putExtra("type", mType);
                                intent.putExtra("id", mId);
                                intent.putExtra("student_id", mStudent_id);
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateloading.isStart()) {
                                        rotateloading.stop();
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                            CommonUtils.showErrorDialog(MainActivity.this, jsonObject1.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        CommonUtils.showRequestFailed(MainActivity.this, rotateloading);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showRequestFailed(MainActivity.this, rotateloading);
                }
            }
        }).start();
    }

    /**
     * Fetches one e-circular by id with the student_id body; data.circulars is mapped into an
     * Ecircular and shown in ViewEcircularActivity at position 0. This screen is not finished, so
     * it stays under the viewer.
     */
    private void callSingleCircularApi(final int id, final String request) {
        rotateloading.start();
        new Thread(new Runnable() {
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.getSingleCircular("Token " + CommonUtils.getUserAccessToken(MainActivity.this), id, request);
                try {
                    Response < ResponseBody > response = call.execute();
                    if (response.isSuccessful()) {
                        final String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            final Ecircular ecircular = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data").get("circulars")), Ecircular.class);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the spinner stop is guarded; the viewer opens whether
                                    // or not the spinner was still running.
                                    if (rotateloading.isStart()) {
                                        rotateloading.stop();
                                    }
                                    Intent intent = new Intent(MainActivity.this, ViewEcircularActivity.class);
                                    intent.putExtra("ecircular", ecircular);
                                    intent.putExtra("position", 0);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateloading.isStart()) {
                                        rotateloading.stop();
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                            CommonUtils.showErrorDialog(MainActivity.this, jsonObject1.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        CommonUtils.showRequestFailed(MainActivity.this, rotateloading);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showRequestFailed(MainActivity.this, rotateloading);
                }
            }
        }).start();
    }

    /**
     * Same flow as callSingleCircularApi for an activity: data.activities becomes an Activities
     * object passed as key_activities to ViewContentActivity, and this screen stays open.
     */
    private void callSingleActivityApi(final int id, final String request) {
        rotateloading.start();
        new Thread(new Runnable() {
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.getSingleActivity("Token " + CommonUtils.getUserAccessToken(MainActivity.this), id, request);

                try {
                    Response < ResponseBody > response = call.execute();
                    if (response.isSuccessful()) {
                        final String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            final Activities mActivities = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data").get("activities")), Activities.class);
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateloading.isStart()) {
                                        rotateloading.stop();
                                    }
                                    Intent intent = new Intent(MainActivity.this, ViewContentActivity.class);
                                    intent.putExtra("key_activities", mActivities);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (rotateloading.isStart()) {
                                        rotateloading.stop();
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                            CommonUtils.showErrorDialog(MainActivity.this, jsonObject1.getString("message"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        CommonUtils.showRequestFailed(MainActivity.this, rotateloading);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showRequestFailed(MainActivity.this, rotateloading);
                }
            }
        }).start();
    }
}
