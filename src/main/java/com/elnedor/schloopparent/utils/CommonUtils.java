package com.elnedor.schloopparent.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.victor.loading.rotate.RotateLoading;

/**
 * Static helpers shared by the screens: stored session values, network checks, dialogs, the soft
 * keyboard, file paths, relative times and notifications.
 */
public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * Returns the stored access token, or "" when none is stored.
     */
    public static String getUserAccessToken(Context context) {
        return SessionManager.getInstance().getStringPreferences(context, SessionManager.SHARED_PREF_SCHLOOP_TEACHER_ACCESS_TOKEN);
    }

    public static void setUserAccessToken(Context context, String accessToken) {
        SessionManager.getInstance().setStringPreferences(context, SessionManager.SHARED_PREF_SCHLOOP_TEACHER_ACCESS_TOKEN, accessToken);
    }

    public static void setUserId(Context context, int userId) {
        SessionManager.getInstance().setIntPreferences(context, SessionManager.SHARED_PREF_SCHLOOP_TEACHER_USER_ID, userId);
    }

    public static void setFCMToken(Context context, String fcmToken) {
        SessionManager.getInstance().setStringPreferences(context, SessionManager.SHARED_PREF_SCHLOOP_TEACHER_FCM_TOKEN, fcmToken);
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isNetworkStatusAvialable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static void showNetworkConnectionError(Context context) {
        Toast.makeText(context, "No internet connection. Please check your network and try again.", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the message in an AlertDialog with an OK button. The context must be an activity with
     * an AppCompat theme.
     */
    public static void showErrorDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** What the user is told when a request fails. */
    public static final String REQUEST_FAILED = "Something went wrong. Please try again.";

    /**
     * For a request that got no answer, an HTTP error status or an answer it could not read: on the
     * UI thread, stops the screen's spinner and tells the user, once.
     */
    public static void showRequestFailed(final Activity activity, final RotateLoading rotateloading) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rotateloading.isStart()) {
                    rotateloading.stop();
                    showErrorDialog(activity, REQUEST_FAILED);
                }
            }
        });
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns the file path of a file uri, or the MediaStore data column of a content uri. Returns
     * null when no path is known, so the caller falls back to the uri text.
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Turns a time in milliseconds into text such as "just now", "1 minute ago", "5 hours ago" or
     * "3 days ago". Times in the future read "just now".
     */
    public static String getlongtoago(long time) {
        long diff = System.currentTimeMillis() - time;
        long minutes = diff / (60 * 1000);
        long hours = minutes / 60;
        long days = hours / 24;
        if (minutes < 1) {
            return "just now";
        } else if (hours < 1) {
            return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        } else if (days < 1) {
            return hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        return days + (days == 1 ? " day ago" : " days ago");
    }

    /**
     * Removes the notification shown with this id, if any.
     */
    public static void cancelNotification(Context context, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }
}
