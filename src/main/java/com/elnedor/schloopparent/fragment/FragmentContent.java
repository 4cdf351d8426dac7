/*
 * Shows the current student's activities as an endlessly scrolling list, with pull-to-refresh. The
 * first page arrives as a Parcelable under "key_content", from the fragment arguments or saved
 * state. When the adapter asks for more rows, a null placeholder row is appended. A JSON request
 * with the next page and student id is then sent on a worker thread, adding category_ids when a
 * content filter is on. On success the returned pagination is stored both in the response and in
 * ApplicationController, which the next load-more reads. The placeholder is then swapped for the
 * new rows on the UI thread, and every failure path removes it and shows an error dialog.
 * Pull-to-refresh clears the global filter state and asks DashboardActivity to reload.
 */
package com.elnedor.schloopparent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elnedor.schloopparent.ApplicationController;
import com.elnedor.schloopparent.DashboardActivity;
import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.adapter.ActivitiesAdapter;
import com.elnedor.schloopparent.model.ActivitiesGetResponse;
import com.elnedor.schloopparent.model.ParentDetails;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentContent extends Fragment {
    private View mFragmentParentView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ActivitiesAdapter mAdapter;
    private RecyclerView recyclerView;
    private ArrayList<String> mSubjectName = new ArrayList<>();
    /**
     * Owns the activity list the adapter displays; while a page request is in flight its last
     * element is the null placeholder.
     */
    private ActivitiesGetResponse mActivitiesGetResponse;
    private ParentDetails mProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentParentView = inflater.inflate(R.layout.fragment_content, container, false);
        intialiseComponent();
        // Saved state fills the field only when it is still null, so a response kept by this
        // fragment instance is not replaced.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (mActivitiesGetResponse == null) {
                mActivitiesGetResponse = savedInstanceState.getParcelable("key_content");
            }
        }
        Bundle bundle = this.getArguments();
        // Arguments are read after saved state, so when arguments exist their value always wins.
        if (bundle != null) {
            mActivitiesGetResponse = bundle.getParcelable("key_content");
        }
        // Clears any spinner left showing when the view is recreated.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        return mFragmentParentView;
    }

    private void intialiseComponent() {

        recyclerView = (RecyclerView) mFragmentParentView.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        swipeRefreshLayout = (SwipeRefreshLayout) mFragmentParentView.findViewById(R.id.swipeRefreshLayout);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a null field is filled here, so a response already set in onCreateView is kept.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (mActivitiesGetResponse == null) {
                mActivitiesGetResponse = savedInstanceState.getParcelable("key_content");
            }
        }

        // Requires mActivitiesGetResponse to be non-null by now, from arguments or saved state.
        // Later pages are added to this same activity list through mActivitiesGetResponse, and the
        // adapter is then notified.
        mAdapter = new ActivitiesAdapter(getActivity(), mActivitiesGetResponse.getActivities());

        mAdapter.setLoadMoreListener(new ActivitiesAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting defers the insertion to a later pass of the UI loop, so the adapter is
                // not changed inside its own load-more callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both modes page with the activities pagination; the filtered mode
                        // follows the content filter.
                        if (ApplicationController.isFiltereContentApplied()) {
                            // Filter
                            try {
                                // With current_page 3 and total_pages 5, page 4 is requested; with
                                // current_page 4, nextPage 5 is not below 5 and nothing is sent.
                                int nextPage = ApplicationController.getPaginationActivities().getCurrent_page() + 1;
                                if (nextPage < ApplicationController.getPaginationActivities().getTotal_pages()) {
                                    // The null row is the loading indicator, and each response
                                    // path later removes it as the last element.
                                    mActivitiesGetResponse.getActivities().add(null);
                                    mAdapter.notifyItemInserted(mActivitiesGetResponse.getActivities().size() - 1);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("page", nextPage);
                                    jsonObject.put("student_id", ApplicationController.getmCurrentStudent().getId());
                                    // The filtered request carries the same page and student
                                    // fields plus the selected categories.
                                    jsonObject.put("category_ids", ApplicationController.getmCurrentFilterCategory());
                                    callGetFilterContent(jsonObject.toString());
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {

                            // Same page rule as the filtered branch, but the request carries no
                            // category_ids.
                            int nextPage = ApplicationController.getPaginationActivities().getCurrent_page() + 1;
                            if (nextPage < ApplicationController.getPaginationActivities().getTotal_pages()) {
                                mActivitiesGetResponse.getActivities().add(null);
                                mAdapter.notifyItemInserted(mActivitiesGetResponse.getActivities().size() - 1);
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("page", nextPage);
                                    obj.put("student_id", ApplicationController.getmCurrentStudent().getId());
                                    callGetContentActivity(obj.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // Resetting on pull to refresh
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the filter flag makes later load-more calls take the unfiltered branch;
                // the host must be a DashboardActivity or the cast fails.
                ApplicationController.setIsFiltereContentApplied(false);
                ApplicationController.setmCurrentSubjects("");
                ApplicationController.setCategoriesFilter(null);
                ((DashboardActivity) getActivity()).callSwipeToRefreshCallContent();
            }
        });


    }


    /**
     * Expects the null placeholder to be the last row already, since every outcome removes the
     * last element. The call runs synchronously on a new thread, and list and adapter changes are
     * posted back to the UI thread.
     */
    public void callGetContentActivity(final String activity) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);

                Call<ResponseBody> call = mLoginService.getActivitiesDetails("Token " + CommonUtils.getUserAccessToken(getActivity()), activity);
                try {
                    Response<ResponseBody> response = call.execute();
                    // The user may have left the screen while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            Gson gson = new Gson();

                            final ActivitiesGetResponse mEResponse = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data")), ActivitiesGetResponse.class);
                            // Pagination is updated off the UI thread, before the rows are
                            // injected.
                            mActivitiesGetResponse.setPagination_data(mEResponse.getPagination_data());
                            // The next load-more continues from this page.
                            ApplicationController.setPaginationActivities(mActivitiesGetResponse.getPagination_data());
                            // Inject Data
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops the placeholder before appending, so the new rows
                                    // follow the last real item.
                                    mActivitiesGetResponse.getActivities().remove(mActivitiesGetResponse.getActivities().size() - 1);

                                    // An empty page turns load-more off and tells the user there
                                    // is nothing more.
                                    if (mEResponse.getActivities().size() > 0) {
                                        mActivitiesGetResponse.getActivities().addAll(mEResponse.getActivities());
                                        mAdapter.notifyDataChanged();
                                    } else {
                                        // An empty page turns load-more off, so scrolling to the
                                        // end no longer sends requests.
                                        mAdapter.setMoreDataAvailable(false);
                                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                                    }


                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A body with success other than "true" still removes the
                                    // placeholder; the "error" field is read as JSON text whose
                                    // "message" is shown.
                                    removeLoadingRow();
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(getActivity(), jsonObject1.getString("message"));
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } else {
                        // A non-2xx HTTP status ends here.
                        pageFailed();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    // Network errors, unreadable bodies and missing JSON fields all end here.
                    pageFailed();
                }


            }

        }).start();
    }

    /**
     * Works like callGetContentActivity but calls the filtered activities endpoint, whose request
     * body includes category_ids.
     */
    private void callGetFilterContent(final String request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);

                Call<ResponseBody> call = mLoginService.getActivitiesFilteredDetails("Token " + CommonUtils.getUserAccessToken(getActivity()), request);
                try {
                    Response<ResponseBody> response = call.execute();
                    // The user may have left the screen while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            Gson gson = new Gson();

                            final ActivitiesGetResponse mEResponse = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data")), ActivitiesGetResponse.class);
                            mActivitiesGetResponse.setPagination_data(mEResponse.getPagination_data());
                            ApplicationController.setPaginationActivities(mActivitiesGetResponse.getPagination_data());
                            // Inject Data
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivitiesGetResponse.getActivities().remove(mActivitiesGetResponse.getActivities().size() - 1);
                                    if (mEResponse.getActivities().size() > 0) {
                                        mActivitiesGetResponse.getActivities().addAll(mEResponse.getActivities());
                                        mAdapter.notifyDataChanged();
                                    } else {
                                        mAdapter.setMoreDataAvailable(false);
                                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                                    }


                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    removeLoadingRow();
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(getActivity(), jsonObject1.getString("message"));
                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    } else {
                        pageFailed();
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    pageFailed();
                }


            }

        }).start();
    }

    /**
     * The refresh listener calls this through a direct cast to DashboardActivity rather than
     * through this interface type.
     */
    public interface SwipeToRefreshCallContent {
        void callSwipeToRefreshCallContent();
    }

    /**
     * A page request that failed on the network, with an HTTP error status or with a body that
     * cannot be read: the loading row goes and the user is told.
     */
    private void pageFailed() {
        // May run from a worker thread after the fragment has left its activity, where there is no
        // UI thread to post to.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeLoadingRow();
                CommonUtils.showErrorDialog(getActivity(), CommonUtils.REQUEST_FAILED);
            }
        });
    }

    /**
     * Removes the null loading row added before a page request that brought no page.
     */
    private void removeLoadingRow() {
        // Precondition: the list is not empty and its last row is the placeholder. With 11 rows,
        // index 10 is removed, the size becomes 10, and notifyItemRemoved(10) names the removed
        // position.
        mActivitiesGetResponse.getActivities().remove(mActivitiesGetResponse.getActivities().size() - 1);
        mAdapter.notifyItemRemoved(mActivitiesGetResponse.getActivities().size());
    }
}
