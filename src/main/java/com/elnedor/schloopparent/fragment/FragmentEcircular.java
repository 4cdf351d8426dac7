/*
 * Shows a paged list of e-circulars in a RecyclerView with pull to refresh, starting from a
 * response taken from the fragment arguments or the saved state. When the adapter asks for more, a
 * null loading row is appended and a background thread requests the next page, reusing the stored
 * filter if one is active or an empty filter otherwise. On the UI thread, the answer replaces the
 * loading row with the new circulars, or a failure just removes the row. The page state lives in
 * ApplicationController, which is read to decide whether another page exists and written after
 * each good answer. A pull to refresh clears the stored filter and the checked tags, then hands
 * the reload to DashboardActivity.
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
import com.elnedor.schloopparent.adapter.EcircularAdapter;
import com.elnedor.schloopparent.model.EcircularGetResponse;
import com.elnedor.schloopparent.model.Tags;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * This class associate with fragment_dashboard.xml
 * layout. It is responsible to do all functionality for showing the e-circular
 * data.
 */
public class FragmentEcircular extends Fragment {

    /**
     * Root view inflated in onCreateView; the child views are looked up from it, so
     * initialiseUIComponent must run only after the inflate.
     */
    private View mFragmentParentView;
    private RecyclerView recyclerView;
    /**
     * Created in onActivityCreated over the circular list of mEcircularResponse; it carries the
     * load-more listener that starts page requests.
     */
    private EcircularAdapter mAdapter;
    /**
     * Holds the shown circulars and their pagination data. New pages are appended to its list, and
     * while a request is running the last element is a null loading row. It is saved to and
     * restored from the instance state under "key_ecircular".
     */
    private EcircularGetResponse mEcircularResponse;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Drops the view references when the fragment is destroyed; the background threads check
     * getActivity() rather than these fields before they use the answer.
     */
    @Override
    public void onDestroy() {
        mFragmentParentView = null;
        recyclerView = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFragmentParentView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initialiseUIComponent();
        // Saved state fills the field only while it is still null, so a response already held by
        // this instance is kept.
        if (savedInstanceState != null && !savedInstanceState.isEmpty() && mEcircularResponse == null)
            mEcircularResponse = savedInstanceState.getParcelable("key_ecircular");
        Bundle bundle = this.getArguments();
        // Arguments are read after the saved state and, when present, overwrite whatever was
        // restored, because both use the same key.
        if (bundle != null) {
            mEcircularResponse = bundle.getParcelable("key_ecircular");
        }

        // Stops a refresh spinner that may still be showing from an earlier pull to refresh when
        // the view is rebuilt.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return mFragmentParentView;
    }

    /**
     * Reload callback for the first page; onRefresh calls the method of this name on
     * DashboardActivity.
     */
    public interface SwipeToRefreshCall {
        void callSwipeToRefreshCallEcircular();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mEcircularResponse must be non-null once this restore is done, or building the adapter
        // below throws.
        if (savedInstanceState != null && !savedInstanceState.isEmpty() && mEcircularResponse == null)
            mEcircularResponse = savedInstanceState.getParcelable("key_ecircular");

        // The adapter is given the same list that the loading row and later pages are added to,
        // and it is notified after each change.
        mAdapter = new EcircularAdapter(getActivity(), mEcircularResponse.getCirculars());
        mAdapter.setLoadMoreListener(new EcircularAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Posting to the RecyclerView runs the insert later through the UI thread's
                // message queue rather than inside the adapter's own callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Load more results here
                        if (ApplicationController.isFiltereApplied()) {
                            // The stored filter is the JSON text of the last filter request; only
                            // page and student_id are replaced, so the other filter fields carry
                            // over to each later page.
                            String requestFilter = ApplicationController.getRequestFilter();
                            try {
                                int nextPage = ApplicationController.getPaginationEcircular().getCurrent_page() + 1;
                                // The next page is requested only while it is below total_pages.
                                // With current_page 1 and total_pages 3, page 2 is fetched. At
                                // current_page 2, nextPage is 3 and nothing is requested.
                                if (nextPage < ApplicationController.getPaginationEcircular().getTotal_pages()) {
                                    // A null entry serves as the loading row. The answer, or
                                    // its failure, later removes the last element, which must be
                                    // this placeholder.
                                    mEcircularResponse.getCirculars().add(null);
                                    mAdapter.notifyItemInserted(mEcircularResponse.getCirculars().size() - 1);
                                    JSONObject jsonObject = new JSONObject(requestFilter);
                                    jsonObject.put("page", nextPage);
                                    // Requests always use the first student in the profile.
                                    jsonObject.put("student_id", ApplicationController.getProfile().getStudents().get(0).getId());
                                    callGetFilteredEcircular(jsonObject.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Same page check as in the filtered branch, using the same shared
                            // pagination state.
                            int nextPage = ApplicationController.getPaginationEcircular().getCurrent_page() + 1;
                            if (nextPage < ApplicationController.getPaginationEcircular().getTotal_pages()) {
                                mEcircularResponse.getCirculars().add(null);
                                mAdapter.notifyItemInserted(mEcircularResponse.getCirculars().size() - 1);
                                // Without an active filter the body is built from scratch: empty
                                // dates, an empty tags array and an empty grades object inside
                                // "filter", sent to the same filter endpoint.
                                JSONObject object = new JSONObject();
                                JSONObject insideObj = new JSONObject();
                                try {
                                    insideObj.put("from_date", "");
                                    insideObj.put("to_date", "");
                                    insideObj.put("tags", new JSONArray());
                                    insideObj.put("grades", new JSONObject());
                                    object.put("page", nextPage);
                                    object.put("student_id", ApplicationController.getProfile().getStudents().get(0).getId());
                                    object.put("filter", insideObj);
                                    callGetFilteredEcircular(object.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });
            }
        });
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // Pull to refresh resets the filter rather than reloading here; the list is rebuilt
        // through the activity.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the flag and the request text makes later load-more calls take the
                // unfiltered branch, and unchecking every tag matches that state.
                ApplicationController.setIsFiltereApplied(false);
                ApplicationController.setRequestFilter("");
                for (Tags tag : ApplicationController.getTags().getTags()) {
                    tag.setChecked(false);
                }
                ((DashboardActivity) getActivity()).callSwipeToRefreshCallEcircular();
            }
        });
    }


    /**
     * Marks the circular at position as read, posting to the UI thread so it can be called from
     * any thread. is_read is stored as the string "true". An out-of-range position, or the null
     * loading row at that index, raises an exception that is caught and only printed.
     */
    public void addReadStatus(final int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mEcircularResponse.getCirculars().get(position).setIs_read("true");
                    mAdapter.notifyDataChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Initialising UI components of layout
     */
    private void initialiseUIComponent() {
        recyclerView = (RecyclerView) mFragmentParentView.findViewById(R.id.recyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) mFragmentParentView.findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * Saves the whole response, including any appended pages, so a recreated fragment shows the
     * longer list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("key_ecircular", mEcircularResponse);
    }

    /**
     * Requests one page by number without a filter on a new thread, blocking on call.execute().
     * Like the filtered request, it removes the last list element when a good answer arrives, so
     * the caller must have appended the null loading row first.
     */
    public void callGetEcircular(final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController
                        .getApiOfType(ApplicationController.ApiTypes.LOGIN_API);

                Call<ResponseBody> call = mLoginService.getCircularDetailsWithPagination("Token "
                        + CommonUtils.getUserAccessToken(getActivity()), page);
                try {
                    Response<ResponseBody> response = call.execute();
                    // The fragment may have been detached while the request ran; the answer is
                    // then dropped, because getActivity() is needed to reach the UI thread.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // The body is read as a string once; its "success" field is held as text
                        // and compared to "true" ignoring case.
                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            ApplicationController.setPaginationEcircular(mEcircularResponse.getPagination_data());
                            Gson gson = new Gson();
                            // Only the "data" object is mapped by Gson; its pagination data
                            // replaces the stored one, so the next load-more reads current_page
                            // from this answer.
                            final EcircularGetResponse mEResponse = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data")), EcircularGetResponse.class);
                            mEcircularResponse.setPagination_data(mEResponse.getPagination_data());
                            ApplicationController.setPaginationEcircular(mEcircularResponse.getPagination_data());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The null loading row is removed first. An empty page turns
                                    // load-more off through setMoreDataAvailable(false) and shows
                                    // a toast instead of adding rows.
                                    mEcircularResponse.getCirculars().remove(mEcircularResponse.getCirculars().size() - 1);
                                    if (mEResponse.getCirculars().size() > 0) {
                                        mEcircularResponse.getCirculars().addAll(mEResponse.getCirculars());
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
                                        // The "error" field holds JSON text that is parsed again
                                        // to read its message; if that parse fails the loading row
                                        // is already gone and the failure is only printed.
                                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(getActivity(), jsonObject1.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        // A non-2xx HTTP status is handled like a network failure.
                        pageFailed();
                    }
                } catch (Exception e) {
                    // Network, parse and null failures all end here, and the user is told.
                    e.printStackTrace();
                    pageFailed();
                }
            }
        }).start();
    }

    /**
     * Sends request, a JSON body with page, student_id and filter, to the filter endpoint on a new
     * thread, and handles the answer as callGetEcircular does. Both load-more branches end here.
     */
    public void callGetFilteredEcircular(String request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginService mLoginService = (LoginService) ApplicationController
                        .getApiOfType(ApplicationController.ApiTypes.LOGIN_API);

                Call<ResponseBody> call = mLoginService.getCircularFilter(
                        "Token " + CommonUtils.getUserAccessToken(getActivity()), request);

                try {
                    Response<ResponseBody> response = call.execute();
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {
                            Gson gson = new Gson();
                            final EcircularGetResponse mEResponse = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data")), EcircularGetResponse.class);
                            // Pagination is updated on the background thread before the UI
                            // runnable appends rows, so the check in onLoadMore already sees the
                            // new current_page.
                            mEcircularResponse.setPagination_data(mEResponse.getPagination_data());
                            ApplicationController.setPaginationEcircular(mEcircularResponse.getPagination_data());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The element at size - 1 is the loading row added in
                                    // onLoadMore.
                                    mEcircularResponse.getCirculars().remove(mEcircularResponse.getCirculars().size() - 1);
                                    if (mEResponse.getCirculars().size() > 0) {
                                        mEcircularResponse.getCirculars().addAll(mEResponse.getCirculars());
                                        mAdapter.notifyDataChanged();
                                    } else {
                                        mAdapter.setMoreDataAvailable(false);
                                        Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        } else {
                            // A response with success other than "true" removes the loading row
                            // and shows the server's error message.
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
                    // Any exception here, including a body that is not JSON, ends in pageFailed.
                    e.printStackTrace();
                    pageFailed();
                }
            }
        }).start();
    }

    /**
     * A page request that failed on the network, with an HTTP error status or with a body that
     * cannot be read: the loading row goes and the user is told. Further pages load after a pull
     * to refresh.
     */
    private void pageFailed() {
        // Called from a background thread, possibly after the fragment was detached; without an
        // activity there is no UI thread to post to.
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
        // Example: 10 circulars plus the loading row give size 11; the row at index 10 is removed,
        // leaving size 10, which is the removed position passed to notifyItemRemoved.
        mEcircularResponse.getCirculars().remove(mEcircularResponse.getCirculars().size() - 1);
        mAdapter.notifyItemRemoved(mEcircularResponse.getCirculars().size());
    }

}
