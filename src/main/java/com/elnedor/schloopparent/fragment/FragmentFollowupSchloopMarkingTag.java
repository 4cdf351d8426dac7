/*
 * Shows the current student's follow-up list in a RecyclerView, loading it page by page from the
 * parent follow-up request on LoginService. onActivityCreated fetches page 0 and wires
 * pull-to-refresh to the same fetch; callGetFollowUpSchloopMarking replaces the held
 * CollaborationGetResponse and builds a new adapter. That adapter's load-more callback appends a
 * null loading row and calls callGetBookmarkingScroll for the next page, which removes the row
 * again. Both fetches run the Retrofit call synchronously on a new thread and hand results back
 * through runOnUiThread. mCollaborationGetResponse holds the one list that the load-more callback
 * and the scroll merge both change, so the null row has to be appended before each scroll request
 * and removed once it ends.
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
import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.adapter.FollowUpBookmarkingAdapter;
import com.elnedor.schloopparent.model.CollaborationGetResponse;
import com.elnedor.schloopparent.service.LoginService;
import com.elnedor.schloopparent.utils.CommonUtils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FragmentFollowupSchloopMarkingTag extends Fragment {
    /**
     * Static, so one adapter reference is shared by every instance of this fragment class; each
     * page-0 load that returns items replaces it.
     */
    public static FollowUpBookmarkingAdapter mAdapter;
    private ArrayList<String> mSubjectName = new ArrayList<>(); //list to save subject
    private View mFragmentParentView;
    /**
     * Parsed "data" object of the last page-0 response. Scroll loads append later pages to its
     * collaborations list and overwrite its pagination data. It stays null until a first load
     * succeeds or saved state supplies it.
     */
    private CollaborationGetResponse mCollaborationGetResponse;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { // initialise view.
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself.
        mFragmentParentView = inflater.inflate(R.layout.fragment_collaboration, container, false);

        // Must run after inflation, because it looks the views up in mFragmentParentView.
        intialiseComponent();

        // Reads the "collaboration" entry only when no response is held yet, so a field this
        // instance still holds is not overwritten.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (mCollaborationGetResponse == null) {
                mCollaborationGetResponse = savedInstanceState.getParcelable("collaboration");
            }
        }
        if (swipeRefreshLayout.isRefreshing()) {                // stop the refresh indicator
            swipeRefreshLayout.setRefreshing(false);
        }
        return mFragmentParentView;
    }

    private void intialiseComponent() {             // initialise parms
        // Turning off nested scrolling keeps the list from passing its scroll events to an
        // enclosing scrolling parent.
        recyclerView = mFragmentParentView.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        swipeRefreshLayout = mFragmentParentView.findViewById(R.id.swipeRefreshLayout);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Same restore as in onCreateView; it only takes effect if the field is still null at this
        // point.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (mCollaborationGetResponse == null) {
                mCollaborationGetResponse = savedInstanceState.getParcelable("collaboration");
            }
        }
        // Pull-to-refresh reloads page 0 and builds a new adapter, which drops the pages loaded by
        // scrolling. It is set here, so a first page that failed or was empty can be reloaded.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { // refreshing data
            @Override
            public void onRefresh() {
                callGetFollowUpSchloopMarking(0);
            }
        });
        // The first page is fetched each time the activity is created, and on success it replaces
        // any response restored just above.
        callGetFollowUpSchloopMarking(0); // collaboration data bind.
    }

    /**
     * Builds a new adapter over the held collaborations list and sets a fresh vertical
     * LinearLayoutManager, replacing whatever adapter and layout manager the list had. It needs
     * mCollaborationGetResponse to be set, and the only caller reaches it after a page-0 load with
     * at least one item.
     */
    private void setCollaborationAdapter() {                // bookmarking follow up schoop view
        mAdapter = new FollowUpBookmarkingAdapter(getActivity(), mCollaborationGetResponse.getCollaborations());
        mAdapter.setLoadMoreListener(new FollowUpBookmarkingAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The work is posted to the list's UI queue, so the list is not changed from
                // inside the adapter callback that asked for more.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int index = mCollaborationGetResponse.getPagination_data().getCurrent_page();
                        // Next page is current_page + 1; pages count from 0. For example, page 2
                        // of 5 asks for 3, while page 4, the last of 5, gives 5 and loads nothing.
                        int nextIndex = ++index;
                        if (nextIndex < mCollaborationGetResponse.getPagination_data().getTotal_pages()) {

                            // The null entry is the loading row. It goes in before the request, so
                            // the result handler can always find it at the last index.
                            mCollaborationGetResponse.getCollaborations().add(null);
                            // The position is size - 1, the index the null just took: with 20
                            // items the null lands at 20 and the size becomes 21.
                            mAdapter.notifyItemInserted(mCollaborationGetResponse.getCollaborations().size() - 1);

                            callGetBookmarkingScroll(nextIndex);
                        }
                    }
                });
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Tells RecyclerView that item changes do not alter the view's own size, so inserts and
        // removals need no full relayout of the view.
        recyclerView.setHasFixedSize(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Fetches page index on a background thread and merges it into the existing list on the UI
     * thread. A failed request drops the loading row and tells the user.
     */
    public void callGetBookmarkingScroll(final int index) {                 // api call  bookmarking follow up schoop
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Shared failure path for a bad HTTP status, a parse error or an exception. It
                // runs on the UI thread because it changes the list and shows a dialog.
                final Runnable failed = new Runnable() {
                    @Override
                    public void run() {
                        removeLoadingRow();
                        CommonUtils.showErrorDialog(getActivity(), CommonUtils.REQUEST_FAILED);
                    }
                };
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                // Sends "Token " plus the access token, the current student's id and the page
                // index. This is the same request the page-0 load makes.
                Call<ResponseBody> call = mLoginService.getParentFollowUp("Token " + CommonUtils.getUserAccessToken(getActivity()), ApplicationController.getmCurrentStudent().getId(), index);
                try {
                    // execute() blocks this worker thread until a response arrives; an I/O failure
                    // lands in the catch below.
                    Response<ResponseBody> response = call.execute();
                    // The user may have left the screen while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        // getString throws JSONException when "success" is missing, which falls
                        // through to the catch and the failure path.
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) {         //  on successful response
                            // Parsing and merging happen on the UI thread, the same thread where
                            // the load-more callback appended the null row.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Gson gson = new Gson();
                                    try {
                                        CollaborationGetResponse lBookmarkingResponse = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data")), CollaborationGetResponse.class);
                                        // Pagination is replaced first, so the next load-more
                                        // reads this page's current_page and asks for the page
                                        // after it.
                                        mCollaborationGetResponse.setPagination_data(lBookmarkingResponse.getPagination_data());
                                        // Drops the null loading row that the load-more callback
                                        // put at the last index.
                                        mCollaborationGetResponse.getCollaborations().remove(mCollaborationGetResponse.getCollaborations().size() - 1);
                                        if (lBookmarkingResponse.getCollaborations().size() > 0) {
                                            mCollaborationGetResponse.getCollaborations().addAll(lBookmarkingResponse.getCollaborations());
                                            mAdapter.notifyDataChanged();
                                        } else {
                                            // Same position arithmetic as removeLoadingRow.
                                            mAdapter.notifyItemRemoved(mCollaborationGetResponse.getCollaborations().size());
                                            // An empty page is taken as the end of the list.
                                            mAdapter.setMoreDataAvailable(false);
                                            Toast.makeText(getActivity(), "No More Data Available", Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        failed.run();
                                    }
                                }
                            });
                        } else {                // on failure response                                  (API Response)
                            // The server's "error" value is parsed as a JSON object to get its
                            // message. If that parse fails, the loading row is still removed but
                            // no dialog is shown.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    removeLoadingRow();
                                    try {
                                        JSONObject jsonObjectError = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(getActivity(), jsonObjectError.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Checked again because the exception may come after the user left; calling
                    // runOnUiThread on a null activity would throw.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(failed);
                }
            }
        });
        // The thread is not tied to the fragment's lifecycle, which is why each result path checks
        // getActivity() before touching the UI.
        t.start();

    }

    /**
     * Fetches page index and replaces the whole held response. The adapter is rebuilt only when
     * that page has items, so an empty page leaves the previous list on screen. A failed request
     * stops the refresh spinner and tells the user.
     */
    public void callGetFollowUpSchloopMarking(final int index) {                 // api call  bookmarking follow up schoop
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Unlike the scroll path, a failure here only stops the spinner, because there is
                // no loading row to remove.
                final Runnable failed = new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        CommonUtils.showErrorDialog(getActivity(), CommonUtils.REQUEST_FAILED);
                    }
                };
                LoginService mLoginService = (LoginService) ApplicationController.getApiOfType(ApplicationController.ApiTypes.LOGIN_API);
                Call<ResponseBody> call = mLoginService.getParentFollowUp("Token " + CommonUtils.getUserAccessToken(getActivity()), ApplicationController.getmCurrentStudent().getId(), index);
                try {
                    Response<ResponseBody> response = call.execute();
                    // The user may have left the screen while the request ran.
                    if (getActivity() == null) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        String strResponseBody = response.body().string();
                        final JSONObject jsonObject = new JSONObject(strResponseBody);
                        if (jsonObject.getString("success").equalsIgnoreCase("true")) { //on successful response.
                            Gson gson = new Gson();
                            // The field is replaced here on the worker thread, and the UI runnable
                            // below reads it afterwards.
                            mCollaborationGetResponse = gson.fromJson(String.valueOf(jsonObject.getJSONObject("data")), CollaborationGetResponse.class);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Needed for loads started by pull-to-refresh; the initial
                                    // load never turns the spinner on.
                                    if(swipeRefreshLayout.isRefreshing())
                                    {
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                    if (mCollaborationGetResponse.getCollaborations().size() > 0) {
                                        setCollaborationAdapter();
                                    }
                                }
                            });
                        } else {                            // On failure response.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                    try {
                                        JSONObject jsonObjectError = new JSONObject(jsonObject.getString("error"));
                                        CommonUtils.showErrorDialog(getActivity(), jsonObjectError.getString("message"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(failed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(failed);
                }
            }
        });
        t.start();

    }

    public interface SwipeToRefreshCallCollaboration {            // refresh data
        public void callSwipeToRefreshCallCollaboration();
    }

    /**
     * Removes the null loading row added before a page request that brought no page.
     */
    private void removeLoadingRow() {
        // Assumes the last element is the null row; callers reach it only after load-more appended
        // one.
        mCollaborationGetResponse.getCollaborations().remove(mCollaborationGetResponse.getCollaborations().size() - 1);
        // Reports the new size as the removed position, which is the index the row had: 21 entries
        // become 20, so position 20 is removed.
        mAdapter.notifyItemRemoved(mCollaborationGetResponse.getCollaborations().size());
    }
}
