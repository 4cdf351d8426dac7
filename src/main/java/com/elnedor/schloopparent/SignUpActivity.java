/*
 * Collects a school code, email and password, checks them locally and posts them to the register
 * service as {"parent":{"school_code":...,"email":...,"password":...}}. callRegisterAPI blocks on
 * a worker thread and moves to the UI thread to read the reply; on success this screen finishes,
 * returning to the one that started it. Unlike the login screen, no spinner is shown and no
 * network check is made.
 */
package com.elnedor.schloopparent;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Toast;

import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.widget.AWEditText;
import com.elnedor.schloopparent.widget.AWTextView;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SignUpActivity extends AppCompatActivity {

    private TextInputLayout input_layout_signup_email;
    private TextInputLayout input_layout_signup_password;
    private TextInputLayout input_layout_school_code;

    private AWEditText signup_email;
    private AWEditText signup_password;
    private AWEditText school_code;
    /**
     * True while the password shows as plain text; onClickShowPassword flips it on each tap.
     */
    private boolean showPasswordFlag;

    /**
     * Validating email
     */
    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        getSupportActionBar().hide();
        signup_email = (AWEditText) findViewById(R.id.signup_email);
        signup_password = (AWEditText) findViewById(R.id.signup_password);
        school_code = (AWEditText) findViewById(R.id.school_code);
        input_layout_signup_email = (TextInputLayout) findViewById(R.id.input_layout_signup_email);
        input_layout_signup_password = (TextInputLayout) findViewById(R.id.input_layout_signup_password);
        input_layout_school_code = (TextInputLayout) findViewById(R.id.input_layout_school_code);
    }

    /**
     * Swaps the input type between visible and hidden password and relabels the clicked view,
     * which must be or contain show_password.
     */
    public void onClickShowPassword(View view) {
        if (!showPasswordFlag) {
            signup_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordFlag = true;
            ((AWTextView) view.findViewById(R.id.show_password)).setText(getString(R.string.hide));
        } else {
            signup_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordFlag = false;
            ((AWTextView) view.findViewById(R.id.show_password)).setText(getString(R.string.show));
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        signup_password.setSelection(signup_password.length());
    }

    /**
     * All three checks run each time so every field shows its own error together, and counter must
     * reach 3. The password needs at least 6 characters after trimming with no upper limit, unlike
     * the 6 to 10 on the login screen: "abc12" fails, a 12-character password passes.
     */
    private boolean validateCodeEmailPasswordFields() {
        int counter = 0;
        if (signup_email.getText().toString().trim().isEmpty()) {
            input_layout_signup_email.setError(getString(R.string.err_msg_email_empty));
        } else if (!isValidEmail(signup_email.getText().toString().trim())) {
            input_layout_signup_email.setError(getString(R.string.err_msg_email_valid));
        } else {
            // setErrorEnabled(false) clears an error left from an earlier attempt.
            input_layout_signup_email.setErrorEnabled(false);
            counter++;
        }
        if (signup_password.getText().toString().trim().isEmpty()) {
            input_layout_signup_password.setError(getString(R.string.err_msg_password_empty));
        } else if ((signup_password.getText().toString().trim().length() < 6)) {
            input_layout_signup_password.setError(getString(R.string.err_msg_password_length));
        } else {
            input_layout_signup_password.setErrorEnabled(false);
            counter++;
        }

        if (school_code.getText().toString().trim().isEmpty()) {
            input_layout_school_code.setError(getString(R.string.err_msg_school_code_empty));
        } else {
            input_layout_school_code.setErrorEnabled(false);
            counter++;
        }
        if (counter == 3) {
            return true;
        }
        return false;
    }

    /**
     * Trimmed values are sent; nothing is sent when any field fails validation.
     */
    public void onClickSignUp(View view) {
        if (validateCodeEmailPasswordFields()) {
            JSONObject userObject = new JSONObject();
            JSONObject insideObject = new JSONObject();
            try {
                insideObject.put("school_code", school_code.getText().toString().trim());
                insideObject.put("email", signup_email.getText().toString().trim());
                insideObject.put("password", signup_password.getText().toString().trim());
                userObject.put("parent", insideObject);
                callRegisterAPI(userObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the registration body on a worker thread because execute() blocks. On success a toast
     * shows and the screen closes, back to the login screen; otherwise the server's message shows
     * in a dialog. An exception only prints a stack trace.
     */
    public void callRegisterAPI(final String request) {
        new Thread(new Runnable() {
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.register(request.toString());
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        // The reply is read on the UI thread because the toast, finish and dialog
                        // all touch the UI.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Compared as text, so both a JSON boolean and a string "true"
                                    // count as success.
                                    if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                                        Toast.makeText(SignUpActivity.this, "Registered successfully, Please log in.", Toast.LENGTH_SHORT).show();
                                        finish();
                                    } else {
                                        // The error field holds JSON text, parsed again to read
                                        // its message.
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(SignUpActivity.this, jsonObject1.getString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
