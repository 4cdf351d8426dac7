package com.elnedor.schloopparent.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The type Session manager.
 * common manager for maintaing shared preferences.
 */
public class SessionManager {

    /**
     * Created on first use by getInstance. The class keeps no state of its own, so every instance
     * reads and writes the same preference file.
     */
    public static SessionManager sessionManager;
    /**
     * Every accessor opens this one private file. Renaming it leaves values stored under the old
     * name unread.
     */
    public static String SHARED_PREF_SCHLOOP_TEACHER_APP = "bigfuture";
    public static String SHARED_PREF_SCHLOOP_TEACHER_EMAIL = "email";
    public static String SHARED_PREF_SCHLOOP_TEACHER_PASSWORD = "password";
    public static String SHARED_PREF_SCHLOOP_TEACHER_ACCESS_TOKEN = "access_token";
    public static String SHARED_PREF_SCHLOOP_TEACHER_REFRESH_ACCESS_TOKEN = "refresh_access_token";
    public static String SHARED_PREF_SCHLOOP_TEACHER_IS_LOGIN = "is_user_loggedin";
    public static String SHARED_PREF_SCHLOOP_TEACHER_PIN = "pin";
    public static String SHARED_PREF_SCHLOOP_TEACHER_LOGIN_VIA_PASSWORD = "is_login_via_password";
    public static String SHARED_PREF_SCHLOOP_TEACHER_LOGIN_VIA_PIN = "is_login_via_pin";
    public static String SHARED_PREF_SCHLOOP_TEACHER_ADD_TYPE = "add_type";
    public static String SHARED_PREF_SCHLOOP_TEACHER_EXPIRE_TIME = "expire_time";
    public static String SHARED_PREF_SCHLOOP_TEACHER_FCM_TOKEN = "fcm_token";
    public static String SHARED_PREF_SCHLOOP_TEACHER_USER_ID = "user_id";
    /**
     * Same key string as SHARED_PREF_SCHLOOP_TEACHER_FCM_TOKEN, so both constants address one
     * stored value.
     */
    public static final String SHARED_PREF_BIG_FUTURE_FCM_TOKEN = "fcm_token";

    private SessionManager(){}

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static SessionManager getInstance(){
        if (sessionManager == null){
            sessionManager = new SessionManager();
        }
        return sessionManager;
    }

    /**
     * Set int preferences.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public void setIntPreferences(Context context, String key, int value) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREF_SCHLOOP_TEACHER_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously and blocks the calling thread until the write is
        // done.
        editor.commit();
    }

    /**
     * Get int preferences int.
     *
     * @param context the context
     * @param key     the key
     * @return the int
     */
    public int getIntPreferences(Context context, String key) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREF_SCHLOOP_TEACHER_APP, Context.MODE_PRIVATE);
        // A missing key reads as 0, the same as a stored 0. Reading a key that was stored with
        // another type throws ClassCastException.
        return shared.getInt(key, 0);
    }

    /**
     * Set string preferences.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public void setStringPreferences(Context context, String key, String value) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREF_SCHLOOP_TEACHER_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Get string preferences string.
     *
     * @param context the context
     * @param key     the key
     * @return the string
     */
    public String getStringPreferences(Context context, String key) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREF_SCHLOOP_TEACHER_APP, Context.MODE_PRIVATE);
        // A missing key reads as an empty string. putString with null removes the key, so that
        // case also reads back empty.
        return shared.getString(key, "");
    }

    /**
     * Set boolean preferences.
     *
     * @param context the context
     * @param key     the key
     * @param value   the value
     */
    public void setBooleanPreferences(Context context, String key, boolean value) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREF_SCHLOOP_TEACHER_APP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Get boolean preferences boolean.
     *
     * @param context the context
     * @param key     the key
     * @return the boolean
     */
    public boolean getBooleanPreferences(Context context, String key) {
        SharedPreferences shared = context.getSharedPreferences(SHARED_PREF_SCHLOOP_TEACHER_APP, Context.MODE_PRIVATE);
        // A missing key reads as false, so an unset flag and a stored false look the same.
        return shared.getBoolean(key, false);
    }



    //FOR clearing all shared preference
    public void clearAllPrefrence(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREF_SCHLOOP_TEACHER_APP,
                Context.MODE_PRIVATE);
        // Removes every key in the file, tokens and login flags included.
        settings.edit().clear().commit();
    }
}
