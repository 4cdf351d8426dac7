/*
 * Each test builds the real screens with Robolectric, fills fields through type, and presses
 * buttons by their visible text through click. It then reads field errors, the error dialog,
 * toasts, stored session preferences and the StandIn server's JSON state, holding the server's
 * lock for every read or write of that state. Tests that change shared server data, either the
 * first-sign-in parent or the failure setting, restore it in a finally block so that later tests
 * find it unchanged.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnedor.schloopparent.utils.CommonUtils;
import com.elnedor.schloopparent.utils.SessionManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.victor.loading.rotate.RotateLoading;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import schoolapi.SchoolApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Log in, show / hide password, forgot password, sign up and change password, each through the
 * screens as the app joins them, against the API stand-in.
 */
public class SignInTest extends AppTest {

    @Test
    public void loginChecksBothFieldsAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With both fields empty, one press sets both errors, so validation checks every field
        // instead of stopping at the first failure.
        click(main, "Login");
        assertEquals(main.getString(R.string.err_msg_email_empty), error(main, R.id.input_layout_email));
        assertEquals(main.getString(R.string.err_msg_password_empty), error(main, R.id.input_layout_password));

        // An email with nothing after the @ and a five-character password each fail their local
        // checks.
        type(main, R.id.email, "asha.rao@");
        type(main, R.id.password, "12345");
        click(main, "Login");
        assertEquals(main.getString(R.string.err_msg_email_valid), error(main, R.id.input_layout_email));
        assertEquals(main.getString(R.string.err_max_min_password), error(main, R.id.input_layout_password));

        // A valid email clears its error, but an eleven-character password still fails, so the
        // allowed password length is bounded above as well as below.
        type(main, R.id.email, StandIn.EMAIL);
        type(main, R.id.password, "12345678901");
        click(main, "Login");
        assertNull(error(main, R.id.input_layout_email));
        assertEquals(main.getString(R.string.err_max_min_password), error(main, R.id.input_layout_password));
        // Local validation failed, so no access token was stored.
        assertEquals("", CommonUtils.getUserAccessToken(main));
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.email, StandIn.EMAIL);
        type(main, R.id.password, "wrong123");
        click(main, "Login");

        // The dialog shows the server's own error text unchanged.
        assertEquals("Invalid email or password.", dialogMessage());
        assertEquals("", CommonUtils.getUserAccessToken(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void loginStoresTokenAndOpensDashboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The spaces around the email do not stop this parent from signing in.
        type(main, R.id.email, " " + StandIn.EMAIL + " ");
        type(main, R.id.password, StandIn.PASSWORD);
        click(main, "Login");

        StandIn.started(main, DashboardActivity.class);
        // The login screen finishes once the dashboard starts, so Back does not return to it.
        finished(main);
        assertEquals(1, userId(main));
        // The stored token maps, in the server's sessions, to this parent's email, so it is the
        // token the server issued at login.
        assertEquals(StandIn.EMAIL, sessionEmail(CommonUtils.getUserAccessToken(main)));
        assertEquals("Asha", ApplicationController.getProfile().getFirst_name());
    }

    @Test
    public void showPasswordTogglesOnLoginAndSignUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertShowHide(main, R.id.password, R.id.show_password);

        click(main, "Sign Up");
        // Sign Up replaces nothing; MainActivity stays alive beneath SignUpActivity.
        SignUpActivity signUp = StandIn.next(main, SignUpActivity.class);
        assertShowHide(signUp, R.id.signup_password, R.id.show_password);
    }

    @Test
    public void forgotPasswordSendsRequestAndCloses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forgot password is checked in the same order as login: empty field, malformed email, a
        // server rejection, and then success.
        click(main, "Forgot password?");
        final ForgotPassword forgot = StandIn.next(main, ForgotPassword.class);

        click(forgot, "Send");
        assertEquals(forgot.getString(R.string.err_msg_email_empty), error(forgot, R.id.input_layout_forgot_email));
        type(forgot, R.id.forgot_email, "asha.rao.example.com");
        click(forgot, "Send");
        assertEquals(forgot.getString(R.string.err_msg_email_valid), error(forgot, R.id.input_layout_forgot_email));

        type(forgot, R.id.forgot_email, "nobody@example.com");
        click(forgot, "Send");
        // An unknown address is rejected by the server, not locally, and the screen stays open so
        // the user can retry.
        assertEquals("No account found for nobody@example.com.", dialogMessage());
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.forgot_email, StandIn.EMAIL);
        click(forgot, "Send");
        finished(forgot);
        assertEquals("Request sent successfully, Please check your mail.", ShadowToast.getTextOfLatestToast());
        // The server records the address that it sent a reset mail to.
        synchronized (StandIn.server()) {
            assertTrue(StandIn.server().state().getAsJsonArray("password_reset_emails").toString().contains(StandIn.EMAIL));
        }
    }

    @Test
    public void signUpRegistersAnAccountThatCanLogIn() throws Exception {
        // The address is not among the seeded parents, so the final login proves that the sign-up
        // created the account.
        final String email = "signin.newparent@example.com", password = "newpass1";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, "Sign Up");
        SignUpActivity signUp = StandIn.next(main, SignUpActivity.class);

        // All three empty fields are reported in one press.
        click(signUp, "Sign Up");
        assertEquals(signUp.getString(R.string.err_msg_school_code_empty), error(signUp, R.id.input_layout_school_code));
        assertEquals(signUp.getString(R.string.err_msg_email_empty), error(signUp, R.id.input_layout_signup_email));
        assertEquals(signUp.getString(R.string.err_msg_password_empty), error(signUp, R.id.input_layout_signup_password));
        type(signUp, R.id.school_code, "GPS2025");
        type(signUp, R.id.signup_email, "signin.newparent");
        type(signUp, R.id.signup_password, "short");
        click(signUp, "Sign Up");
        // The school code is not checked locally, only by the server further down. The
        // five-character password gets the sign-up length message, which differs from the login
        // message.
        assertNull(error(signUp, R.id.input_layout_school_code));
        assertEquals(signUp.getString(R.string.err_msg_email_valid), error(signUp, R.id.input_layout_signup_email));
        assertEquals(signUp.getString(R.string.err_msg_password_length), error(signUp, R.id.input_layout_signup_password));

        type(signUp, R.id.school_code, "SCH0000");
        type(signUp, R.id.signup_email, email);
        type(signUp, R.id.signup_password, password);
        click(signUp, "Sign Up");
        // A well-formed but unknown school code is refused by the server, which creates no
        // account.
        assertEquals("Invalid school code.", dialogMessage());
        assertFalse(signUp.isFinishing());
        assertNull(parent(email));

        type(signUp, R.id.school_code, "GPS2025");
        // Only the school code changes; the email and password typed earlier stay in their fields.
        click(signUp, "Sign Up");
        finished(signUp);
        assertEquals("Registered successfully, Please log in.", ShadowToast.getTextOfLatestToast());
        // The server stores the password exactly as typed.
        assertEquals(password, parent(email).get("password").getAsString());

        // Back on the login screen, the new account signs in.
        type(main, R.id.email, email);
        type(main, R.id.password, password);
        click(main, "Login");
        StandIn.started(main, DashboardActivity.class);
        // The new parent's id, assigned by the server, becomes the stored user id.
        assertEquals(parent(email).get("id").getAsInt(), userId(main));
        assertEquals("Signin", ApplicationController.getProfile().getFirst_name());
    }

    @Test
    public void firstSignInChangesPasswordThenOpensDashboard() throws Exception {
        String newPassword = "changed1";
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            type(main, R.id.email, StandIn.FIRST_EMAIL);
            type(main, R.id.password, StandIn.FIRST_PASSWORD);
            click(main, "Login");

            // A first sign-in opens ChangePasswordActivity instead of the dashboard, passing the
            // parent's names as extras.
            Intent intent = StandIn.started(main, ChangePasswordActivity.class);
            assertEquals("Vikram", intent.getStringExtra("first_name"));
            assertEquals("Iyer", intent.getStringExtra("last_name"));
            finished(main);
            // The user id is stored before the password change, on the login response alone.
            assertEquals(2, userId(main));
            // The screen is built from the started intent so that it receives the name extras.
            final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
            assertEquals("Hi Vikram !", ((TextView) change.findViewById(R.id.top_text)).getText().toString());
            assertShowHide(change, R.id.oldPassword, R.id.show_oldPassword);
            assertShowHide(change, R.id.newPassword, R.id.show_newPassword);
            // assertShowHide leaves text in both fields, so they are cleared before the
            // empty-field check.
            type(change, R.id.oldPassword, "");
            type(change, R.id.newPassword, "");

            click(change, "Change Password");
            assertEquals(change.getString(R.string.err_msg_password_empty), error(change, R.id.input_layout_oldPassword));
            assertEquals(change.getString(R.string.err_msg_password_empty), error(change, R.id.input_layout_newPassword));
            // Five and eleven characters are both out of range, and both fields apply the same
            // length rule as login.
            type(change, R.id.oldPassword, "12345");
            type(change, R.id.newPassword, "12345678901");
            click(change, "Change Password");
            assertEquals(change.getString(R.string.err_max_min_password), error(change, R.id.input_layout_oldPassword));
            assertEquals(change.getString(R.string.err_max_min_password), error(change, R.id.input_layout_newPassword));

            type(change, R.id.oldPassword, "notmine1");
            type(change, R.id.newPassword, newPassword);
            click(change, "Change Password");
            // A wrong old password is refused by the server, and the stored password is unchanged.
            assertEquals("The old password is incorrect.", dialogMessage());
            assertEquals(StandIn.FIRST_PASSWORD, parent(StandIn.FIRST_EMAIL).get("password").getAsString());

            // The new password is still in its field, so only the old one is retyped.
            type(change, R.id.oldPassword, StandIn.FIRST_PASSWORD);
            click(change, "Change Password");
            StandIn.started(change, DashboardActivity.class);
            finished(change);
            assertEquals(newPassword, parent(StandIn.FIRST_EMAIL).get("password").getAsString());
            // The change clears the first-sign-in flag, so the next login would open the dashboard
            // directly.
            assertFalse(parent(StandIn.FIRST_EMAIL).get("first_sign_in").getAsBoolean());
            assertEquals("Vikram", ApplicationController.getProfile().getFirst_name());
            // The profile is reloaded after the change, including the parent's students.
            assertEquals(1002, ApplicationController.getProfile().getStudents().get(0).getId());
        } finally {
            // Leave the shared stand-in as other tests expect this parent: first sign-in, first password.
            synchronized (StandIn.server()) {
                // Restoring both the password and the flag returns this parent to its
                // first-sign-in state.
                JsonObject first = parent(StandIn.FIRST_EMAIL);
                first.addProperty("password", StandIn.FIRST_PASSWORD);
                first.addProperty("first_sign_in", true);
            }
        }
    }

    @Test
    public void failedRequestsStopTheSpinnerAndTellTheUser() throws Exception {
        SchoolApiServer server = StandIn.server();
        try {
            // Login gets no answer, then an HTTP error status.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            type(main, R.id.email, StandIn.EMAIL);
            type(main, R.id.password, StandIn.PASSWORD);
            // Each pass sets a failure mode and presses Login again on the same screen, and each
            // must show the same generic dialog and stop the spinner.
            for (int failure : new int[] {-1, 500}) {
                server.failure = failure;
                click(main, "Login");
                assertFailureShown(main);
            }
            assertEquals("", CommonUtils.getUserAccessToken(main));

            // A launch whose saved token no longer loads the profile stays on the login screen.
            CommonUtils.setUserAccessToken(main, "expired");
            MainActivity launch = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertFailureShown(launch);
            assertFalse(launch.isFinishing());

            // The reset request gets no answer.
            server.failure = -1;
            click(main, "Forgot password?");
            ForgotPassword forgot = StandIn.next(main, ForgotPassword.class);
            type(forgot, R.id.forgot_email, StandIn.EMAIL);
            click(forgot, "Send");
            assertFailureShown(forgot);
            assertFalse(forgot.isFinishing());

            server.failure = 500;
            // The screen is built without extras, since only the failed request is checked here.
            ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
            type(change, R.id.oldPassword, StandIn.FIRST_PASSWORD);
            type(change, R.id.newPassword, "changed1");
            click(change, "Change Password");
            assertFailureShown(change);
        } finally {
            // The failure mode is set back even when an assertion throws, so it does not break
            // later tests.
            server.failure = 0;
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The failed request's dialog shows and the screen's spinner has stopped. */
    private static void assertFailureShown(Activity activity) throws Exception {
        assertEquals("Something went wrong. Please try again.", dialogMessage());
        // The spinner must be stopped as well as the dialog shown, so a failed request does not
        // leave the screen looking busy.
        assertFalse(((RotateLoading) activity.findViewById(R.id.rotateloading)).isStart());
    }


    /** The field starts masked; its label turns it plain ("Hide") and masked again ("Show"). */
    private static void assertShowHide(Activity activity, int fieldId, int labelId) {
        EditText field = (EditText) activity.findViewById(fieldId);
        TextView label = (TextView) activity.findViewById(labelId);
        // The field is given text so that the cursor check below has a non-zero length to compare
        // with, seven here.
        field.setText("secret1");
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(activity.getString(R.string.show), label.getText().toString());

        assertTrue(label.performClick());
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Only the class bits are compared, because variation flags may also be set.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(activity.getString(R.string.hide), label.getText().toString());
        // After a toggle the cursor is put back at the end of the text.
        assertEquals(field.length(), field.getSelectionEnd());

        assertTrue(label.performClick());
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(activity.getString(R.string.show), label.getText().toString());
    }

    /** Clicks the view showing this text, as a person taps it. */
    private static void click(Activity activity, String text) {
        // The search starts at the decor view, so buttons anywhere in the window are found.
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows \"" + text + "\"", view);
        assertTrue(view.performClick());
    }

    private static View find(View view, String text) {
        // EditText is excluded so that typed text equal to a button label cannot match. The search
        // is depth-first and returns the first match in child order.
        if (view instanceof TextView && !(view instanceof EditText) && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the screen to close (the app may finish it from its worker thread). */
    private static void finished(final Activity activity) throws Exception {
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // finish() may run on the app's worker thread, so the check is polled rather than
                // made once.
                return activity.isFinishing();
            }
        });
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        // A field with no error gives null, which tests compare with assertNull.
        return error == null ? null : error.toString();
    }

    /** Waits for the error dialog and returns its message. */
    private static String dialogMessage() throws Exception {
        final Dialog[] dialog = new Dialog[1];
        StandIn.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog counts only while it is showing. Because the dialog is
                // dismissed below, a later call waits for a new dialog instead of returning this
                // one again.
                dialog[0] = ShadowDialog.getLatestDialog();
                return dialog[0] != null && dialog[0].isShowing();
            }
        });
        String message = ((TextView) dialog[0].findViewById(android.R.id.message)).getText().toString();
        dialog[0].dismiss();
        return message;
    }

    private static int userId(Activity activity) {
        // The id is read from the same preferences the app writes after login.
        return SessionManager.getInstance().getIntPreferences(activity, SessionManager.SHARED_PREF_SCHLOOP_TEACHER_USER_ID);
    }

    /** The parent of the stand-in's data with this email, or null. */
    private static JsonObject parent(String email) {
        SchoolApiServer server = StandIn.server();
        synchronized (server) {
            for (JsonElement e : server.state().getAsJsonArray("parents")) {
                // Emails are compared ignoring case.
                if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The email of the parent whom the stand-in signed in with this token. */
    private static String sessionEmail(String token) {
        SchoolApiServer server = StandIn.server();
        synchronized (server) {
            // sessions maps each issued token to a parent id, and that id is then matched against
            // the parents list.
            int id = server.state().getAsJsonObject("sessions").get(token).getAsInt();
            for (JsonElement e : server.state().getAsJsonArray("parents")) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) {
                    return e.getAsJsonObject().get("email").getAsString();
                }
            }
        }
        return null;
    }
}
