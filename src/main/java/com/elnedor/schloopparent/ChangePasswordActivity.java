/*
 * Lets a signed-in parent change the password: both fields are checked for length, the old and new
 * values are sent as JSON on a worker thread, and a success leads to a second request for the
 * parent's profile. That profile is stored with ApplicationController.setProfile before
 * DashboardActivity opens and this screen finishes. The two requests run in order, because
 * callUserDetails is only started from the success branch of callChangePassword. If the server
 * reply does not have success set to true, the message inside its error object is shown. An
 * unsuccessful HTTP status or any exception goes to CommonUtils.showRequestFailed together with
 * the loader.
 */
package com.elnedor.schloopparent;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;

import com.google.gson.Gson;
import com.elnedor.schloopparent.model.ParentDetails;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWEditText;
import com.elnedor.schloopparent.widget.AWTextView;
import com.victor.loading.rotate.RotateLoading;

import java.text.DecimalFormatSymbols;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity {
    private AWEditText oldPassword, newPassword;
    private AWTextView top_text;
    private TextInputLayout input_layout_oldPassword, input_layout_newPassword;
    private boolean showPasswordFlag1, showPasswordFlag2;
    private RotateLoading rotateloading;

    /**
     * Accepts a first character that is a digit or the locale's minus sign, followed only by
     * digits with at most one locale decimal separator. In a US locale "-12.5" passes while
     * "1.2.3", ".5" and "1,000" fail, and a German locale accepts "1,5" instead. A lone minus sign
     * passes because the loop has nothing to check. str must be non-null and non-empty, since
     * charAt(0) is read first.
     */
    public static boolean isStringNumeric(String str)
    {
        DecimalFormatSymbols currentLocaleSymbols = DecimalFormatSymbols.getInstance();
        char localeMinusSign = currentLocaleSymbols.getMinusSign();

        if ( !Character.isDigit( str.charAt( 0 ) ) && str.charAt( 0 ) != localeMinusSign ) return false;

        boolean isDecimalSeparatorFound = false;
        char localeDecimalSeparator = currentLocaleSymbols.getDecimalSeparator();

        // Starts at index 1 because the first character was checked above.
        for ( char c : str.substring( 1 ).toCharArray() )
        {
            if ( !Character.isDigit( c ) )
            {
                if ( c == localeDecimalSeparator && !isDecimalSeparatorFound )
                {
                    isDecimalSeparatorFound = true;
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        getSupportActionBar().hide();

        input_layout_oldPassword = (TextInputLayout) findViewById(R.id.input_layout_oldPassword);
        input_layout_newPassword = (TextInputLayout) findViewById(R.id.input_layout_newPassword);
        oldPassword = (AWEditText) findViewById(R.id.oldPassword);
        newPassword = (AWEditText) findViewById(R.id.newPassword);
        rotateloading = (RotateLoading)findViewById(R.id.rotateloading);
        top_text= (AWTextView)findViewById(R.id.top_text);
        // The greeting uses the first_name extra when the intent carries extras; otherwise the
        // layout's own text stays.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            String name = bundle.getString("first_name");
            top_text.setText("Hi "+name+" !");


        }
    }

    /**
     * Each click flips the new-password field between plain and masked text. The clicked view must
     * be, or contain, the view with id show_newPassword, whose label switches between the hide and
     * show strings.
     */
    public void onClickShowPassword2(View view) {
        if (!showPasswordFlag2) {
            newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            showPasswordFlag2 = true;
            ((AWTextView) view.findViewById(R.id.show_newPassword)).setText(getString(R.string.hide));
        } else {
            newPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordFlag2 = false;
            ((AWTextView) view.findViewById(R.id.show_newPassword)).setText(getString(R.string.show));
        }
        // Changing the input type resets the cursor, so it is moved back to the end of the text.
        newPassword.setSelection(newPassword.length());
    }
    /**
     * Same toggle as onClickShowPassword2, applied to the old-password field and its
     * show_oldPassword label.
     */
    public void onClickShowPassword1(View view) {
        if (!showPasswordFlag1) {
            oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

            showPasswordFlag1 = true;
            ((AWTextView) view.findViewById(R.id.show_oldPassword)).setText(getString(R.string.hide));
        } else {
            oldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordFlag1 = false;
            ((AWTextView) view.findViewById(R.id.show_oldPassword)).setText(getString(R.string.show));
        }
        oldPassword.setSelection(oldPassword.length());
    }

    /**
     * Checks both fields every time so both can show an error at once; a field counts as valid
     * when its trimmed length is 6 to 10 inclusive. For example, an old password of "abc" gets
     * err_max_min_password while a new one of "secret12" passes, leaving counter at 1 and the
     * result false.
     */
    private boolean validatePasswordFields() {
        boolean result = false;
        int counter = 0;

        if (oldPassword.getText().toString().trim().isEmpty()) {
            input_layout_oldPassword.setError(getString(R.string.err_msg_password_empty));
        } else {
            if (oldPassword.getText().toString().trim().length() >= 6 && oldPassword.getText().toString().trim().length() <= 10) {
                input_layout_oldPassword.setErrorEnabled(false);
                counter += 1;
            } else {
                input_layout_oldPassword.setError(getString(R.string.err_max_min_password));
            }
        }

        if (newPassword.getText().toString().trim().isEmpty()) {
            input_layout_newPassword.setError(getString(R.string.err_msg_password_empty));
        } else {
            if (newPassword.getText().toString().trim().length() >= 6 && newPassword.getText().toString().trim().length() <= 10) {
                input_layout_newPassword.setErrorEnabled(false);
                counter += 1;
            } else {
                input_layout_newPassword.setError(getString(R.string.err_max_min_password));
            }
        }

        // True only when both fields added to the counter.
        if (counter == 2) {
            result = true;
        }
        return result;
    }

    public void onClickChangePassword(View view) {
        // The network check runs first, so no validation errors appear while offline.
        if (CommonUtils.isNetworkStatusAvialable(this)) {
            if (validatePasswordFields()){
                JSONObject insideObject = new JSONObject();
                try {
                    // Trimmed values are sent, so leading or trailing spaces typed into either
                    // field are not part of the submitted passwords.
                    insideObject.put("old_password", oldPassword.getText().toString().trim());
                    insideObject.put("new_password", newPassword.getText().toString().trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callChangePassword(insideObject.toString());
            }

        } else {
            CommonUtils.showNetworkConnectionError(this);
        }
    }

    public void callUserDetails(){
        rotateloading.start();
        // execute() blocks until the reply arrives, so the request runs on its own thread rather
        // than the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                LoginService mLoginService = (LoginService)ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                // The header value is the scheme word, a space, and the stored access token.
                Call<ResponseBody> call=mLoginService.getUserDetails(APIConstants.AUTHERIZATION+" "+CommonUtils.getUserAccessToken(ChangePasswordActivity.this));
                try {
                    Response<ResponseBody> response=call.execute();
                    if(response.isSuccessful()){
                        String strResponseBody = response.body().string();

                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        // getString turns a boolean true into "true", so both a JSON boolean and
                        // the string "true" count as success, compared without regard to case.
                        if (jsonObject.getString("success").equalsIgnoreCase("true")){
                            Gson gson = new Gson();
                            ParentDetails parentDetails = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data")), ParentDetails.class);
                            ApplicationController.setProfile(parentDetails);

                            startActivity(new Intent(ChangePasswordActivity.this,DashboardActivity.class));
                            finish();
                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The error dialog appears only while the loader is still
                                    // running; the error field is parsed as a JSON object from its
                                    // string form, and its message is shown.
                                    if(rotateloading.isStart()){
                                        rotateloading.stop();
                                        try {
                                            JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                            CommonUtils.showErrorDialog(ChangePasswordActivity.this,jsonObject1.getString("message") );
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                        }
                    }else{
                        CommonUtils.showRequestFailed(ChangePasswordActivity.this, rotateloading);
                    }
                } catch(Exception exception){
                    exception.printStackTrace();
                    CommonUtils.showRequestFailed(ChangePasswordActivity.this, rotateloading);
                }
            }
        }).start();
    }

    public void callChangePassword(final String request){
        rotateloading.start();
        new Thread(new Runnable() {
            @Override
            public void run() {

                LoginService mLoginService = (LoginService)ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                // request is already a String, so toString() returns the same JSON text built in
                // onClickChangePassword.
                Call<ResponseBody> call=mLoginService.changePassword(APIConstants.AUTHERIZATION+" "+CommonUtils.getUserAccessToken(ChangePasswordActivity.this),request.toString());
                try {
                    Response<ResponseBody> response=call.execute();
                    if(response.isSuccessful()){
                        String strResponseBody = response.body().string();

                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")){
                            // On success the loader is stopped and callUserDetails is started from
                            // the UI thread; it restarts the loader and begins the profile request
                            // on a new thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(rotateloading.isStart()){
                                        rotateloading.stop();
                                    }
                                    callUserDetails();

                                }
                            });

                        }else{
                            // Unlike callUserDetails, this branch stops the loader if it is
                            // running and then shows the server's error message regardless.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(rotateloading.isStart()){
                                        rotateloading.stop();
                                    }
                                    try {

                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));

                                        CommonUtils.showErrorDialog(ChangePasswordActivity.this,jsonObject1.getString("message") );
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }else{
                        CommonUtils.showRequestFailed(ChangePasswordActivity.this, rotateloading);
                    }
                } catch(Exception exception){
                    exception.printStackTrace();
                    CommonUtils.showRequestFailed(ChangePasswordActivity.this, rotateloading);
                }
            }
        }).start();
    }
}
