/*
 * Receives refreshed Firebase Cloud Messaging tokens and saves each one locally through
 * CommonUtils. When a user access token is already stored, it also registers the new token with
 * the app's server, sending a JSON body of device type, token and OS version on a new thread. When
 * no user is signed in, the token is only saved, so a later step can use it once an access token
 * exists.
 */
package com.elnedor.schloopparent.firebase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elnedor.schloopparent.ApplicationController;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/*
* Firebase Service class to create and register the FCM tokens
* */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // Instance ID token to your app server.
        if (CommonUtils.getUserAccessToken(ApplicationController.getInstance().getApplicationContext()).isEmpty()) {
            // An empty stored access token means no signed-in user, so there is nothing to
            // register the token against yet.
            CommonUtils.setFCMToken(ApplicationController.getInstance().getApplicationContext(), refreshedToken);
        } else {

            CommonUtils.setFCMToken(ApplicationController.getInstance().getApplicationContext(), refreshedToken);
            JSONObject object = new JSONObject();
            try {
                object.put("device_type", "android");
                object.put("token", refreshedToken);
                // The OS version field is always sent as an empty string.
                object.put("os_version", "");

                sendRegistrationToSchloopServer(object.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }


    /*
    * code to register device id to schloop server
    * */

    private void sendRegistrationToSchloopServer(final String request) {

        // call.execute() is a blocking network request, so it runs on a new thread instead of the
        // thread that delivered the refresh.
        new Thread(new Runnable() {
            @Override
            public void run() {

                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);


                // The header is the stored access token with a "Token " prefix, read again at send
                // time.
                Call<ResponseBody> call = mLoginService.registerDevice("Token " + CommonUtils.getUserAccessToken(ApplicationController.getInstance().getApplicationContext()), request);
                try {
                    Response<ResponseBody> response = call.execute();
                    if (response.isSuccessful()) {
                        String strResponseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(strResponseBody);
                        // The server's answer does not change any state; a failed registration is
                        // only printed through the catch below.
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            // DO Nothing
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }).start();

    }

}
