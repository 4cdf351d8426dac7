/*
 * Declares the Retrofit endpoints the app calls for parent login and profile, follow-ups,
 * e-circulars, activities, likes and comments, and push-device registration. Every method returns
 * a raw ResponseBody call, so callers read and parse the JSON themselves. Methods that need a
 * signed-in user take the full Authorization header value as a string, which callers build by
 * prefixing "Token " to the stored access token. Paths starting with "/" resolve from the host
 * root, while those without it resolve against the base URL's own path.
 */
package com.elnedor.schloopparent.api;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface _APILogin {
    @POST("/api/v1/parent/login")
    public Call<ResponseBody> loginPost(@Body RequestBody request);

    @POST("/api/v1/teacher/register")
    public Call<ResponseBody> register(@Body RequestBody request);

    /**
     * The student id fills the path and the page number goes into the query string.
     */
    @GET("/api/v1/parent/followups/{student_id}")
    public Call<ResponseBody> getParentFollowUp(@Header("Authorization") String authorization, @Path("student_id") int id, @Query("page") int page);

    @GET("/api/v1/parent/profile")
    public Call<ResponseBody> getUserDetails(@Header("Authorization") String authorization);

    /**
     * Same path as the paginated and filtered circular calls below; this GET sends neither a page
     * nor a body.
     */
    @GET("/api/v1/parent/ecirculars")
    public Call<ResponseBody> getCircularDetails(@Header("Authorization") String authorization);

    /**
     * No leading slash, so Retrofit resolves this path relative to the base URL path rather than
     * from the host root.
     */
    @GET("api/v1/parent/ecirculars/{id}/read")
    public Call<ResponseBody> getReadEcircular(@Header("Authorization") String authorization, @Path("id") int postId);

    @GET("/api/v1/parent/ecirculars")
    public Call<ResponseBody> getCircularDetailsWithPagination(@Header("Authorization") String authorization, @Query("page") int page);

    /**
     * Takes no Authorization header, since it serves users who are not signed in; the email goes
     * in the query string.
     */
    @GET("api/v1/parent/forgot_password")
    public Call<ResponseBody> getForgotPassword(@Query("email") String emailId);

    @POST("/api/v1/parent/reset_password")
    public Call<ResponseBody> changePassword(@Header("Authorization") String authorization,@Body RequestBody request);

    /**
     * A POST to the same path as the GET circular calls, carrying the filter criteria in the
     * request body.
     */
    @POST("/api/v1/parent/ecirculars")
    public Call<ResponseBody> getCircularFilter(@Header("Authorization") String authorization,@Body RequestBody request);

    @POST("/api/v1/parent/ecirculars/{id}")
    public Call<ResponseBody> getSingleCircular(@Header("Authorization") String authorization, @Path("id") int id, @Body RequestBody body);

    /**
     * Liking and unliking are both plain GETs whose effect is decided by the last path segment.
     */
    @GET("api/v1/followups/{colaborationId}/like")
    public Call<ResponseBody> followLke(@Header("Authorization") String authorization, @Path("colaborationId") int id);
    @GET("api/v1/followups/{colaborationId}/unlike")
    public Call<ResponseBody> followUnLike(@Header("Authorization") String authorization, @Path("colaborationId") int id);
    @POST("api/v1/followups/{colaborationId}/comment")
    public Call<ResponseBody> postfollowComment(@Header("Authorization") String authorization, @Path("colaborationId") int id,@Body RequestBody body);

    /**
     * Used by the FCM token service with a JSON body of device_type, token and os_version.
     */
    @POST("api/v1/device/register")
    public Call<ResponseBody> registerDevice(@Header("Authorization") String authorization,@Body RequestBody body);

    @POST("api/v1/device/deregister")
    public Call<ResponseBody> deregisterDevice(@Header("Authorization") String authorization,@Body RequestBody body);

    @POST("api/v1/parent/activities")
    public Call<ResponseBody> getActivitiesDetails(@Header("Authorization") String authorization,@Body RequestBody body);

    @GET("api/v1/activity/categories")
    public Call<ResponseBody> getActivitiesCategories(@Header("Authorization") String authorization);

    /**
     * Same method and path as getActivitiesDetails; the two differ only in what the caller puts in
     * the body, for example category_ids for a filter.
     */
    @POST("api/v1/parent/activities")
    public Call<ResponseBody> getActivitiesFilteredDetails(@Header("Authorization") String authorization,@Body RequestBody body);

    @POST("api/v1/parent/activities/{id}")
    public Call<ResponseBody> getSingleActivity(@Header("Authorization") String authorization, @Path("id") int id ,@Body RequestBody body);

    /**
     * A POST with no request body; only the Authorization header is sent.
     */
    @POST("/api/v1/ecircular/tags")
    public Call<ResponseBody> getUserTags(@Header("Authorization") String authorization);

    @POST("/api/v1/ecircular/create")
    public Call<ResponseBody> createCircular(@Header("Authorization") String authorization, @Body RequestBody body);

    @POST("api/v1/activity/{id}/share")
    public Call<ResponseBody> postShare(@Header("Authorization") String authorization, @Path("id") int id , @Body RequestBody body);


}
