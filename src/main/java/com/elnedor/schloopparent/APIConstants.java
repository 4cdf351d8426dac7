/*
 * Collects the fixed strings the app's networking is built from: staging and production server
 * addresses, storage bucket names for each environment, an identity pool id, the word that
 * prefixes access tokens, and the relative REST endpoint paths. ApplicationController falls back
 * to REST_BASE_URI_PROD for its base address.
 */
package com.elnedor.schloopparent;

public class APIConstants {

    //STAGING SERVER
    public static final String REST_BASE_URI_STAGING = "http://203.0.113.10/";



    /**
     * One bucket name per environment, paired with the staging and production servers above.
     */
    public static final String BUCKET_NAME_PROD = "example-bucket-prod";
    public static final String BUCKET_NAME_STG = "example-bucket-stg";


    //PROD SERVER
    public static final String REST_BASE_URI_PROD = "https://api.example";

    //AMAZON AWS
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";

    /**
     * Scheme word placed before the access token with one space between them;
     * ChangePasswordActivity sends a header value such as "Token abc123".
     */
    public static final String AUTHERIZATION                = "Token";
    public static final String REST_URL_LOGIN               = "/api/v1/parent/login";
    public static final String REST_URL_REGISTER            = "/api/v1/teacher/register";
    public static final String REST_URL_TEACHER_PROFILE     = "/api/v1/parent/profile";
    public static final String REST_URL_TEACHER_TAG         = "/api/v1/ecircular/tags";
    public static final String REST_URL_GET_CIRCULAR        = "/api/v1/parent/ecirculars";
    public static final String REST_URL_POST_REGISTER       = "api/v1/device/register";
    public static final String REST_URL_GET_FORGOT_PASSWORD = "api/v1/parent/forgot_password";
    public static final String REST_URL_CHANGE_PASSWORD     = "/api/v1/parent/reset_password";

    public static final String REST_URL_POST_DEREGISTER     = "api/v1/device/deregister";
    public static final String REST_URL_GET_CATEGORIES      = "api/v1/activity/categories";
    public static final String REST_URL_GET_ACTIVITIES      = "api/v1/parent/activities";
    /**
     * Segments in braces, like {id} here, are placeholders that must be replaced with the item's
     * id before the path is requested.
     */
    public static final String REST_URL_GET_SINGLE_CIRCULAR = "/api/v1/parent/ecirculars/{id}";
    public static final String REST_URL_GET_SINGLE_ACTIVITY = "api/v1/parent/activities/{id}";
    /**
     * The placeholder is spelled {colaborationId}, so whatever fills it in must use exactly that
     * name.
     */
    public static final String REST_URL_POST_FOLLOWUP_COMMENT     = "api/v1/followups/{colaborationId}/comment";
    public static final String REST_URL_FOLLOWUP_LIKE             = "api/v1/followups/{colaborationId}/like";
    public static final String REST_URL_FOLLOWUP_UNLIKE           = "api/v1/followups/{colaborationId}/unlike";
    public static final String REST_URL_GET_SHARE                 = "api/v1/activity/{id}/share";
    public static final String REST_URL_POST_READ_CIRCULAR        = "api/v1/parent/ecirculars/{id}/read";
    public static final String REST_URL_GET_PARENT_FOLLOWUP       = "/api/v1/parent/followups/{student_id}";

    public static final String REST_URL_CREATE_CIRCULAR           = "/api/v1/ecircular/create";


}
