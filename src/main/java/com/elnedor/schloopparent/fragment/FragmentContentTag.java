package com.elnedor.schloopparent.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnedor.schloopparent.R;
import com.elnedor.schloopparent.adapter.ContentAdapter;
import com.elnedor.schloopparent.model.Activities;
import com.elnedor.schloopparent.model.ActivitiesGetResponse;

import java.util.ArrayList;

/**
 * This class responsible to show the card data
 * according to the selected subject.
 */
public class FragmentContentTag extends Fragment {

    private RecyclerView recyclerView;
    private ContentAdapter mAdapter;
    private ActivitiesGetResponse mActivitiesGetResponse;
    private String mSubjectName;
    private View mFragmentParentView;

    /**
     *     Create a new instance of FragmentContentTag, initialized to
     * show the cards of the given subject.
     *
     * @param name subject name
     * @param mActivitiesGetResponse card response for whole subject
     * @return FragmentContentTag list of cards
     */
    public static FragmentContentTag newInstance(String name, ActivitiesGetResponse mActivitiesGetResponse) {

        /**
         * This fragment contains a list card which are related to
         * specific subject.
         */

        FragmentContentTag fragmentFirst = new FragmentContentTag();

        /**
         * bundle to hold the card response and the subject name
         */
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate; renaming one side leaves that
        // field null.
        args.putParcelable("key_content", mActivitiesGetResponse);
        args.putString("SubjectName", name);

        fragmentFirst.setArguments(args);


        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * bundle holding the card response and the subject name
         */
        Bundle args = getArguments();
        mActivitiesGetResponse = args.getParcelable("key_content");
        mSubjectName = args.getString("SubjectName");

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mFragmentParentView = inflater.inflate(R.layout.fragment_tab_content, container, false);
        initialiseUIComponent();
        return mFragmentParentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so recyclerView is already set, and after onCreate, so
        // both arguments are loaded.
        mAdapter = new ContentAdapter(getActivity(), getSubjectRelatedActivity());
        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

    }

    /**
     * This method is used to create a list and add associate card to it.
     * @return ArrayList<Activities> list of card based on subject
     */
    private ArrayList<Activities> getSubjectRelatedActivity(){
        // A new list is built on each call. It is empty when no activity matches the subject.
        ArrayList<Activities> mActivities = new ArrayList<>();
        for (Activities act : mActivitiesGetResponse.getActivities()){
            // Matching ignores case, so "Maths" and "maths" select the same cards. A null subject
            // on an activity fails here.
            if (act.getSubject_name().equalsIgnoreCase(mSubjectName))
                mActivities.add(act);
        }
        return mActivities;
    }

    /**
     * Initialising UI components of layout
     */
    private void initialiseUIComponent() {
        recyclerView = (RecyclerView) mFragmentParentView.findViewById(R.id.recyclerView);
        // This keeps the list out of nested scrolling with an enclosing scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
    }




}
