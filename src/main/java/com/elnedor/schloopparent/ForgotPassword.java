/*
 * Collects an email, checks it locally, then sends a forgot-password request through the LOGIN_API
 * service on a background thread. The spinner starts on the UI thread before the thread launches.
 * A reply whose "success" is "true" shows a toast and finishes the activity. Any other reply shows
 * the "message" from its nested "error" JSON in a dialog. Non-successful HTTP responses and
 * exceptions go to CommonUtils.showRequestFailed along with the spinner.
 */
package com.elnedor.schloopparent;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWEditText;
import com.victor.loading.rotate.RotateLoading;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPassword extends AppCompatActivity {

    private AWEditText forgot_email;
    private TextInputLayout input_layout_forgot_email;
    private RotateLoading rotateloading;

    /**
     * Empty or null input returns false before the pattern is tried, and matches() requires the
     * whole string to fit the email pattern.
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().hide();

        forgot_email = findViewById(R.id.forgot_email);
        input_layout_forgot_email = findViewById(R.id.input_layout_forgot_email);
        rotateloading = findViewById(R.id.rotateloading);

    }

    /**
     * The request is sent only when validateEmail passes, and it sends the same trimmed text that
     * was validated.
     */
    public void onClickSend(View view) {
        if(validateEmail()){
            callForgotPassword(forgot_email.getText().toString().trim());
        }
    }

    /**
     * counter reaches 1 only in the valid branch. Each failing branch shows its own message on the
     * layout, and a valid address disables the error slot so an earlier message goes away.
     */
    private boolean validateEmail() {
        int counter = 0;
        if (forgot_email.getText().toString().trim().isEmpty()) {
            input_layout_forgot_email.setError(getString(R.string.err_msg_email_empty));
        } else if (!isValidEmail(forgot_email.getText().toString().trim())) {
            input_layout_forgot_email.setError(getString(R.string.err_msg_email_valid));
        } else {
            input_layout_forgot_email.setErrorEnabled(false);
            counter++;
        }

        if (counter == 1)
            return true;
        else
            return false;
    }

    public void callForgotPassword(final String request){

        // The spinner is stopped on the UI thread in the error branch below, and only if it is
        // still running.
        rotateloading.start();

        // call.execute() blocks until the reply arrives, so it runs on a new thread, and every
        // view change is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //Creating an object of our api interface
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);

                Call<ResponseBody> call = mLoginService.getForgotPassword(request.toString());

                try {
                    final Response<ResponseBody> response = call.execute();

                    if (response.isSuccessful()) {
                        // The body can be read only once, so its text is kept and parsed here.
                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        // A missing "success" key makes getString throw, which falls into the
                        // catch below and reports the request as failed. equalsIgnoreCase also
                        // accepts "TRUE" or "True".
                        if(jsonObject.getString("success").equalsIgnoreCase("true")) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ForgotPassword.this, "Request sent successfully, Please check your mail.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });

                        }  else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                                // The error dialog appears only while the spinner is
                                                // running, so it shows at most once for this reply.
                                                if(rotateloading.isStart()) {
                                                    rotateloading.stop();
                                                    try {
                                                        // The "error" value is read as text and parsed again
                                                        // as JSON; if that fails, the exception is only
                                                        // printed and no dialog is shown.
                                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                                        CommonUtils.showErrorDialog(ForgotPassword.this,jsonObject1.getString("message"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                    }
                            });
                        }

                    }else{
                        // This branch is for non-successful HTTP codes; replies with a successful
                        // code but a failure flag are handled above.
                        CommonUtils.showRequestFailed(ForgotPassword.this, rotateloading);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    CommonUtils.showRequestFailed(ForgotPassword.this, rotateloading);
                }
            }

        }).start();
    }


}
