/*
 * Application subclass that keeps app-wide state in static fields and builds the Retrofit client.
 * The state covers the signed-in parent profile, tags, the selected student, grade and subjects,
 * pagination cursors for circulars and activities, filter settings, and a weak link to the current
 * activity. Screens read and write this state through the static getters and setters or through
 * the public fields directly, and apart from getInstance no access is synchronized. getApiOfType
 * hands out the shared service objects held by ApiTypes.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.elnedor.schloopparent.model.FilterApplied;
import com.elnedor.schloopparent.model.Pagination;
import com.elnedor.schloopparent.model.ParentDetails;
import com.elnedor.schloopparent.model.Student;
import com.elnedor.schloopparent.model.TagsResponse;
import com.elnedor.schloopparent.service.LoginService;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class ApplicationController extends Application {

    /**
     * The API's address: the system property "schloop.api.url" where set (runs and tests point it
     * at the API stand-in), otherwise the production host.
     */
    public static final String BASE_URL = System.getProperty("schloop.api.url", APIConstants.REST_BASE_URI_PROD);

    /**
     * Set in onCreate; getInstance returns null until the platform has created the application.
     */
    private static ApplicationController instance;
    public Map<String, Integer> mAllCurrencies;
//  For View Profile
    public static ParentDetails mProfile;

    /**
     * Held weakly so that remembering the current screen does not keep a destroyed Activity in
     * memory; get() on it can return null.
     */
    private static WeakReference<Activity> mActivityRef;

    public static TagsResponse tags;

    //for grading
    public static int mCurrentGrade = 0;
    public static String mCurrentSubjects = "";

    /**
     * Both pagination cursors start as fresh objects, so their getters return non-null unless a
     * setter is given null.
     */
    public static Pagination paginationEcircular = new Pagination();
    public static Pagination getPaginationActivities() {
        return paginationActivities;
    }
    public static void setPaginationActivities(Pagination paginationActivities) {
        ApplicationController.paginationActivities = paginationActivities;
    }
    public static Student getmCurrentStudent() {
        return mCurrentStudent;
    }
    public static void setmCurrentStudent(Student mCurrentStudent) {
        ApplicationController.mCurrentStudent = mCurrentStudent;
    }
    public static String getmCurrentFilterCategory() {
        return mCurrentFilterCategory;
    }

    public static ArrayList<Integer> getmFilterCategories() {
        return mFilterCategories;
    }

    public static Student mCurrentStudent;
    public static Pagination paginationActivities = new Pagination();
    /**
     * This flag and isFiltereApplied further down are separate values, each with its own getter
     * and setter; a method may share the field's name because Java keeps fields and methods apart.
     */
    public static boolean isFiltereContentApplied = false;
    /**
     * Null until setCurrentFilterCategory and setCategoriesFilter run, so their getters can return
     * null.
     */
    private static String mCurrentFilterCategory;
    private static ArrayList<Integer> mFilterCategories;

    public static boolean isFiltereContentApplied() {
        return isFiltereContentApplied;
    }

    public static void setIsFiltereContentApplied(boolean isFiltereApplied) {
        ApplicationController.isFiltereContentApplied = isFiltereApplied;
    }

    public static Pagination getPaginationEcircular() {
        return paginationEcircular;
    }

    public static void setPaginationEcircular(Pagination paginationEcircular) {
        ApplicationController.paginationEcircular = paginationEcircular;
    }



    /**
     * To get the current filter request and apply a search query
     */
    public static String requestFilter;

    public static String getRequestFilter() {
        return requestFilter;
    }

    public static void setRequestFilter(String requestFilter) {
        ApplicationController.requestFilter = requestFilter;
    }
    /**
     * For tracking the filters applied
     */
    public static FilterApplied filters;

    public static FilterApplied getFilters() {
        return filters;
    }

    public static void setFilters(FilterApplied filters) {
        ApplicationController.filters = filters;
    }

    public static boolean isFiltereApplied = false;

    public static boolean isFiltereApplied() {
        return isFiltereApplied;
    }

    public static void setIsFiltereApplied(boolean isFiltereApplied) {
        ApplicationController.isFiltereApplied = isFiltereApplied;
    }

    /**
     * Synchronized but only returns the field, which onCreate sets once.
     */
    public static synchronized  ApplicationController  getInstance(){
        return instance;
    }

    /**
     * Each constant wraps one service object created when the enum is first initialized, so every
     * getApiType call returns that same shared instance.
     */
    public enum ApiTypes
    {
        LOGIN_API (new LoginService());

        private final RetrofitApi instance;

        ApiTypes( RetrofitApi instance)
        {
            this.instance = instance;
        }

        public  RetrofitApi getApiType()
        {
            return instance;
        }
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call; nothing is cached, so callers that
     * need one client should keep the result.
     */
    public static Retrofit getRestAdapter()
    {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // header() replaces any existing value for that name, and passing on the original
                // method and body leaves the request otherwise unchanged.
                Request.Builder requestBuilder = original.newBuilder()
                        .header("Accept", "application/json")
                        .header("Content-Type","application/json")
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient client = httpClient.build();

        Retrofit.Builder retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL);
        retrofit.client(client);
        return retrofit.build();
    }

    /**
     * Returns the enum's shared object typed as RetrofitApi; callers cast it, e.g. to LoginService
     * for LOGIN_API.
     */
    public static RetrofitApi getApiOfType(ApiTypes type)
    {
        return type.getApiType();
    }

    public static  ParentDetails getProfile() {
        return mProfile;
    }

    public static void setProfile(ParentDetails profile) {
        mProfile = profile;
    }

    /**
     * Each call replaces the earlier reference with a new weak one.
     */
    public static void updateActivity(Activity activity){
        mActivityRef = new WeakReference<>(activity);
    }

    public static TagsResponse getTags() {
        return tags;
    }

    public static void setTags(TagsResponse tags) {
        ApplicationController.tags = tags;
    }

    /**
     * Returns the reference object itself: it is null before the first updateActivity call, and
     * its get() is null once the activity has been collected.
     */
    public static WeakReference<Activity> getCurrentActivity(){
        return  mActivityRef ;
    }

    public static int getmCurrentGrade() {
        return mCurrentGrade;
    }

    public static void setmCurrentGrade(int mCurrentGrade) {
        ApplicationController.mCurrentGrade = mCurrentGrade;
    }

    public static String getmCurrentSubjects() {
        return mCurrentSubjects;
    }

    public static void setmCurrentSubjects(String mCurrentSubjects) {
        ApplicationController.mCurrentSubjects = mCurrentSubjects;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        // Publishes this object for getInstance.
        instance = this;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list change the stored
     * filter.
     */
    public static void setCategoriesFilter(ArrayList<Integer> insidetags) {
           mFilterCategories = insidetags;
    }

    public static void setCurrentFilterCategory(String data) {
        mCurrentFilterCategory = data;
    }
}
