/*
 * Builds an e-circular filter from optional tag checks plus from and to dates, and turns it into a
 * JSON request body that is returned to the caller and kept in ApplicationController. On open, a
 * previously applied FilterApplied restores the date texts, and setContentForTags reuses its saved
 * tag list so the earlier checks reappear. Tapping or focusing a date field shows
 * FragmentDatePicker, which writes the picked date straight into that field and then calls
 * checkDateValidation, which clears toDate when it falls before fromDate. Apply always finishes
 * with the JSON in the "ActivityResult" extra. When any filter is set, that JSON holds the chosen
 * parts. Otherwise it holds empty defaults, and the filter is marked as not applied.
 */
package com.elnedor.schloopparent;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.elnedor.schloopparent.adapter.FilterGradeTagAdapter;
import com.elnedor.schloopparent.model.FilterApplied;
import com.elnedor.schloopparent.model.ParentDetails;
import com.elnedor.schloopparent.model.Tags;
import com.elnedor.schloopparent.model.TagsResponse;
import com.elnedor.schloopparent.widget.AWTextView;
import com.victor.loading.rotate.RotateLoading;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterEcircularActivity extends AppCompatActivity {

    private ParentDetails mProfile;

    /**
     * FragmentDatePicker writes into these through the activity it is shown in.
     */
    private AWTextView fromDate;
    private AWTextView toDate;
    private LinearLayout ll_dynamicAdd;
    private RotateLoading rotateloading;
    private AWTextView apply;
    private RecyclerView recyclerViewTags;
    private FilterGradeTagAdapter mAdapter ;
    /**
     * Holds the tag list shown by the adapter; it comes from ApplicationController.getTags(), and
     * its list may be replaced by the saved filter's tags.
     */
    private TagsResponse mTags;
    private ArrayList<String> mTagData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true); //for back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//for back button
        getSupportActionBar().setDisplayShowHomeEnabled(true); //for back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }); //for back button
        getSupportActionBar().setTitle("");


        fromDate = findViewById(R.id.fromDate);
        toDate = findViewById(R.id.toDate);
        ll_dynamicAdd = findViewById(R.id.ll_dynamicAdd);
        rotateloading = findViewById(R.id.rotateloading);
        apply = findViewById(R.id.apply);
        recyclerViewTags = findViewById(R.id.recyclerViewTags); recyclerViewTags.setNestedScrollingEnabled(false);

        // With the ScrollView focusable and taking focus before its children, it can hold the
        // initial focus instead of a date field; a date field gaining focus would open the picker
        // through its focus listener.
        ScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception inside the handler, including JSON errors, is only printed, and
                // the activity stays open with no result set.
                try {
                    if(checkFiltersParametersValidation()){

                        FilterApplied filter = new FilterApplied();
                        JSONObject insideObject = new JSONObject();
                        JSONObject pageObject = new JSONObject();

                        // "grades" is always sent as an empty object, in both branches.
                        insideObject.put("grades", new JSONObject());
                        if(getTagsCheck()) {
                            ArrayList<Integer> insidetags = new ArrayList<>();

                            for(Tags tag : mAdapter.getAllCheckedData()){
                                if(tag.isChecked()){
                                        insidetags.add(tag.getId());
                                }
                            }
                            insideObject.put("tags", new JSONArray(insidetags));
                            // Stores the adapter's whole list with its check flags, so
                            // setContentForTags can restore every row's state the next time this
                            // screen opens.
                            filter.setTags(mAdapter.getAllCheckedData());
                        }

                        // Each date is added only when its trimmed text is not blank, so the
                        // "filter" object can have tags alone, dates alone, or both.
                        if (!toDate.getText().toString().trim().isEmpty()) {
                            filter.setToDate(toDate.getText().toString().trim());
                            insideObject.put("to_date", toDate.getText().toString().trim());
                        }

                        if (!fromDate.getText().toString().trim().isEmpty()) {
                            filter.setFromDate(fromDate.getText().toString().trim());
                            insideObject.put("from_date", fromDate.getText().toString().trim());
                        }

                        // "page" is 0 in both branches. The student id comes from
                        // ApplicationController's current student, so one must be set before
                        // Apply.
                        pageObject.put("page",0);
                        pageObject.put("student_id",ApplicationController.getmCurrentStudent().getId());
                        pageObject.put("filter", insideObject);

                        // The same string stored as the request filter is also returned as the
                        // "ActivityResult" extra below.
                        ApplicationController.setFilters(filter);
                        ApplicationController.setIsFiltereApplied(true);
                        ApplicationController.setRequestFilter(pageObject.toString());

                        Intent BackIntent = new Intent();
                        BackIntent.putExtra("ActivityResult", pageObject.toString());
                        setResult(RESULT_OK, BackIntent);
                        finish();
                    }else{

                        //If all filters are unselected the set default response.
                        JSONObject object = new JSONObject();
                        JSONObject insideObj = new JSONObject();
                        try {
                            insideObj.put("from_date","");
                            insideObj.put("to_date","");
                            insideObj.put("tags",new JSONArray());
                            insideObj.put("grades",new JSONObject());

                            object.put("page",0);
                            object.put("student_id",ApplicationController.getmCurrentStudent().getId());
                            object.put("filter", insideObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ApplicationController.setIsFiltereApplied(false);
                        DashboardActivity.filterRemoveFromFilter(true);
                        Toast.makeText(FilterEcircularActivity.this, "Atleast select Filter.", Toast.LENGTH_LONG).show();

                        Intent BackIntent = new Intent();
                        BackIntent.putExtra("ActivityResult", object.toString());
                        setResult(RESULT_OK, BackIntent);
                        finish();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });



        // Only the date texts are restored here; the saved tags are applied in setContentForTags.
        if (ApplicationController.isFiltereApplied()) {
                FilterApplied filterApplied = ApplicationController.getFilters();
                    fromDate.setText(filterApplied.getFromDate());
                    toDate.setText(filterApplied.getToDate());


        } else {
            mProfile = ApplicationController.getProfile();
        }


        setContentForTags();


        // One listener serves both fields, and the view that gained focus decides the "type"
        // argument.
        listenerOnFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {

                    DialogFragment newFragment = new FragmentDatePicker();
                    // The field that gained focus gives the type, as its click listener does.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", view == fromDate ? "fromDate" : "toDate");
                    newFragment.setArguments(bundle);
                    newFragment.show(getSupportFragmentManager(), "datePicker");

                }
            }
        };

        listenerOnClickFrom = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogFragment newFragment = new FragmentDatePicker();

                Bundle bundle = new Bundle();
                bundle.putString("type", "fromDate");
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "datePicker");

            }
        };

        listenerOnClickTo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new FragmentDatePicker();
                Bundle bundle = new Bundle();
                bundle.putString("type", "toDate");
                newFragment.setArguments(bundle);
                newFragment.show(getSupportFragmentManager(), "datePicker");
            }
        };

        // Each field gets both a focus listener and a click listener, and each listener shows its
        // own FragmentDatePicker.
        fromDate.setOnFocusChangeListener(listenerOnFocusChangeListener);
        fromDate.setOnClickListener(listenerOnClickFrom);
        toDate.setOnFocusChangeListener(listenerOnFocusChangeListener);
        toDate.setOnClickListener(listenerOnClickTo);


    }




    /**
     * Must be shown only from FilterEcircularActivity, because onDateSet casts getActivity() to
     * that class to reach its date fields and checkDateValidation. It is a static nested class, as
     * fragments must be so the fragment manager can recreate them.
     */
    public static class FragmentDatePicker extends DialogFragment implements
            DatePickerDialog.OnDateSetListener {
        /**
         * Set in onCreateDialog from the arguments; onDateSet relies on it already being set
         * there.
         */
        private String type;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The arguments must contain "type"; every show call in this activity puts it.
            type = getArguments().getString("type");
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this,
                    year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {

            // DatePicker months are zero-based, so 1 is added. Day 5 with month index 2 gives
            // "5/3/" followed by the four-digit year, with no zero padding.
            int monthSelected = view.getMonth() + 1;
            FilterEcircularActivity activity = (FilterEcircularActivity) getActivity();
            // Any type other than "fromDate", in any letter case, writes the toDate field.
            if (type.equalsIgnoreCase("fromDate")) {
                activity.fromDate.setText(view.getDayOfMonth() + "/" + monthSelected + "/"
                        + view.getYear());
            } else {

                activity.toDate.setText(view.getDayOfMonth() + "/" + monthSelected + "/"
                        + view.getYear());
            }
            // Validation runs after every pick, so choosing a from date later than an existing to
            // date also clears toDate.
            activity.checkDateValidation();
        }

    }

    /**
     * True when at least one filter is set: a checked tag, a to date or a from date.
     */
    private boolean checkFiltersParametersValidation() {

         return getTagsCheck() ||
                 toDate.getText().toString().trim().length()> 0 ||
                 fromDate.getText().toString().trim().length()> 0 ;

    }

    /**
     * These listeners are assigned in onCreate before being attached to the date fields.
     */
    private View.OnFocusChangeListener listenerOnFocusChangeListener;
    private View.OnClickListener listenerOnClickTo;
    private View.OnClickListener listenerOnClickFrom;


    /**
     * Stops at the first checked tag; an empty list gives false.
     */
    private boolean getTagsCheck() {
        boolean flag = false;

        for(Tags tag : mAdapter.getAllCheckedData()){
            if(tag.isChecked()){
                flag = true;
                break;
            }
        }


        return  flag;
    }

    private void setContentForTags() {

        mTags = ApplicationController.getTags();
        // When an applied filter saved a tag list, that list, with its check flags, replaces the
        // response's tags before the adapter is built.
        if(ApplicationController.isFiltereApplied() && ApplicationController.getFilters().getTags() != null) {
            mTags.setTags(ApplicationController.getFilters().getTags());
        }
        mAdapter = new FilterGradeTagAdapter(this, mTags.getTags());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerViewTags.setHasFixedSize(true);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewTags.setLayoutManager(mLayoutManager);
        recyclerViewTags.setAdapter(mAdapter);
    }




    /**
     * Clears the checks, both date texts, the applied flag and the request string, then calls
     * DashboardActivity.filterRemoveFromFilter(true). The screen stays open and no result is set.
     */
    public void onClickClearAll(View view) {

        mAdapter.clearAllCheckedToClear();
        fromDate.setText("");
        toDate.setText("");
        ApplicationController.setIsFiltereApplied(false);
        ApplicationController.setRequestFilter("");
        DashboardActivity.filterRemoveFromFilter(true);

    }


    public void checkDateValidation() {

        String from = fromDate.getText().toString();
        String to = toDate.getText().toString();

        // Compares only when both dates are filled. Equal dates pass, because only compareTo > 0
        // triggers the toast.
        if (!from.isEmpty() && !to.isEmpty()) {
            DateFormat formatter;
            Date d1, d2;
            // The picker writes single-digit days and months and a four-digit year.
            // SimpleDateFormat accepts one-digit fields here, and it reads a year with more than
            // two digits under "yy" literally. So "10/3/Y" against "2/3/Y" in the same year gives
            // d1 after d2, and toDate is cleared.
            formatter = new SimpleDateFormat("dd/MM/yy");
            try {
                d1 = formatter.parse(from);
                d2 = formatter.parse(to);

                if (d1.compareTo(d2) > 0) {
                    Toast.makeText(this,
                            "From Date Cannot be greater then To Date",
                            Toast.LENGTH_LONG).show();

                    toDate.setText("");
                }

            } catch (ParseException e) {
                // Text that fails to parse is only logged, and neither field is changed.
                e.printStackTrace();
            }
        }
    }
}
