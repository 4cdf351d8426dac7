package com.elnedor.schloopparent.service;

import com.elnedor.schloopparent.ApplicationController;
import com.elnedor.schloopparent.RetrofitApi;
import com.elnedor.schloopparent.api._APILogin;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * The type Login service.
 */
public class LoginService extends RetrofitApi {
    /**
     * Every request below goes through this one Retrofit-generated proxy; each method only
     * converts its arguments and returns the Call without running it.
     */
    private _APILogin apiLogin;

    /**
     * Instantiates a new Login service.
     */
    public LoginService() {

        // Base URL, converters and HTTP client come from the shared adapter, so they are the same
        // for every service built from it.
        Retrofit restAdapter = ApplicationController.getRestAdapter();
        // Retrofit builds the interface implementation by reflection here, so each new
        // LoginService repeats that work.
        apiLogin = restAdapter.create(_APILogin.class);
    }

    /**
     * Login post call.
     *
     * @param gsonObject the gson object
     * @return the call
     */
    public Call<ResponseBody> loginPost(String gsonObject) {
        // The string is sent unchanged as the body, so it must already be serialized JSON. OkHttp
        // appends charset=utf-8 because the media type names none. A null string throws in
        // RequestBody.create before any Call exists. The returned Call runs only when the caller
        // executes or enqueues it, and each Call runs once; clone it to retry.
        return apiLogin.loginPost(RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Register call.
     *
     * @param gsonObject the gson object
     * @return the call
     */
    public Call<ResponseBody> register(String gsonObject) {
        return apiLogin.register(RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Change password call.
     *
     * @param accessToken the access token
     * @param gsonObject  the gson object
     * @return the call
     */
    public Call<ResponseBody> changePassword(String accessToken, String gsonObject) {
        // The token is forwarded as given, with no prefix or check added here. The body follows
        // the same JSON rules as loginPost.
        return apiLogin.changePassword(accessToken, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Gets user details.
     *
     * @param accessToken the access token
     * @return the user details
     */
    public Call<ResponseBody> getUserDetails(String accessToken) {
        return apiLogin.getUserDetails(accessToken);
    }

    /**
     * Gets user tags.
     *
     * @param accessToken the access token
     * @return the user tags
     */
    public Call<ResponseBody> getUserTags(String accessToken) {
        return apiLogin.getUserTags(accessToken);
    }

    /**
     * Create circular call.
     *
     * @param accessToken the access token
     * @param gsonObject  the gson object
     * @return the call
     */
    public Call<ResponseBody> createCircular(String accessToken, String gsonObject) {
        return apiLogin.createCircular(accessToken, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Post share call.
     *
     * @param accessToken the access token
     * @param activityId  the activity id
     * @param gsonObject  the gson object
     * @return the call
     */
    public Call<ResponseBody> postShare(String accessToken, int activityId, String gsonObject) {
        // The activity id goes as its own argument next to the JSON body, with no range check
        // here.
        return apiLogin.postShare(accessToken, activityId, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Show circular details call.
     *
     * @param accessToken the access token
     * @return the call
     */

    public Call<ResponseBody> getCircularDetails(String accessToken){
        return apiLogin.getCircularDetails(accessToken);
    }
    /**
     * No bound or default is applied to page here.
     */
    public Call<ResponseBody> getCircularDetailsWithPagination(String accessToken, int page) {
        return apiLogin.getCircularDetailsWithPagination(accessToken, page);
    }


    /**
     * Filter criteria travel in the JSON body rather than as separate arguments.
     */
    public Call<ResponseBody> getCircularFilter(String accessToken, String gsonObject) {
        return apiLogin.getCircularFilter(accessToken, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Gets activities details.
     *
     * @param accessToken the access token
     * @param gsonObject  the gson object
     * @return the activities details
     */
    public Call<ResponseBody> getActivitiesDetails(String accessToken, String gsonObject) {
        return apiLogin.getActivitiesDetails(accessToken, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Gets activities categories.
     *
     * @param accessToken the access token
     * @return the activities categories
     */
    public Call<ResponseBody> getActivitiesCategories(String accessToken) {
        return apiLogin.getActivitiesCategories(accessToken);
    }
    /**
     * Show activities filtered details call.
     *
     * @param accessToken the access token
     * @param gsonObject  the gson object
     * @return the call
     */
    public Call<ResponseBody> getActivitiesFilteredDetails(String accessToken, String gsonObject) {
        return apiLogin.getActivitiesFilteredDetails(accessToken, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Get forgot password call.
     *
     * @param email the email
     * @return the call
     */
    public Call<ResponseBody> getForgotPassword(String email) {
        // Unlike the other body-taking methods, this passes the raw string without wrapping it in
        // a RequestBody. How it is encoded depends on how the interface declares that parameter.
        return apiLogin.getForgotPassword(email);
    }

    /**
     * Show single circular call.
     *
     * @param accessToken         the access token
     * @param circularId  the circular id
     * @param gsonObject  the gson object
     * @return the call
     */
    public Call<ResponseBody> getSingleCircular(String accessToken, int circularId, String gsonObject) {
        return apiLogin.getSingleCircular(accessToken, circularId, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }
    /**
     * Show activities details call.
     *
     * @param accessToken the access token
     * @param activityId  the activity id
     * @param gsonObject the gson object
     * @return the call
     */
    public Call<ResponseBody> getSingleActivity(String accessToken, int activityId,String gsonObject){
        return apiLogin.getSingleActivity(accessToken,activityId, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }
    /**
     * De register device call.
     *
     * @param accessToken the access token
     * @param gsonObject  the gson object
     * @return the call
     */
    public Call<ResponseBody> deregisterDevice(String accessToken, String gsonObject) {
        return apiLogin.deregisterDevice(accessToken, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Register device call.
     *
     * @param accessToken the access token
     * @param gsonObject  the update token object
     * @return the call
     */
    public Call<ResponseBody> registerDevice(String accessToken, String gsonObject) {
        return apiLogin.registerDevice(accessToken, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

    /**
     * Gets read ecircular.
     *
     * @param accessToken the access token
     * @param id          the id
     * @return the read ecircular
     */
    public Call<ResponseBody> getReadEcircular(String accessToken, int id) {
        return apiLogin.getReadEcircular(accessToken, id);
    }


    /**
     * Gets parent follow up.
     *
     * @param accessToken the access token
     * @param studentId   the student id
     * @param page        the page
     * @return the parent follow up
     */
    public Call<ResponseBody> getParentFollowUp(String accessToken, int studentId, int page) {
        // The student id comes from the caller, not from the token.
        return apiLogin.getParentFollowUp(accessToken, studentId, page);
    }

    /**
     * Follow like call.
     *
     * @param accessToken the access token
     * @param followUpId  the follow-up id
     * @return the call
     */
    public Call<ResponseBody> followLke(String accessToken, int followUpId) {
        return apiLogin.followLke(accessToken, followUpId);
    }

    /**
     * Follow un like call.
     *
     * @param accessToken the access token
     * @param followUpId  the follow-up id
     * @return the call
     */
    public Call<ResponseBody> followUnLike(String accessToken, int followUpId) {
        return apiLogin.followUnLike(accessToken, followUpId);
    }

    /**
     * Post follow comment call.
     *
     * @param accessToken the access token
     * @param followUpId  the follow-up id
     * @param gsonObject  the gson object
     * @return the call
     */
    public Call<ResponseBody> postfollowComment(String accessToken, int followUpId, String gsonObject) {
        return apiLogin.postfollowComment(accessToken, followUpId, RequestBody.create(MediaType.parse("application/json"), gsonObject));
    }

}
