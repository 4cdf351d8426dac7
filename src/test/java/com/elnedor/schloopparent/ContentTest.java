/*
 * Robolectric tests of the dashboard's content tab against the StandIn server: the first page of
 * ten rows, paging and pull-to-refresh, the subject spinner, opening a row, and the category
 * filter screen. Every test starts from content(), which signs in, launches MainActivity, builds
 * DashboardActivity from the intent MainActivity starts and selects tab 1. Filter flows go through
 * openFilter, which pauses the dashboard, then hand the filter screen's result back with
 * receiveResult and resume it. Loads that finish later are awaited with StandIn.waitFor conditions
 * on the list, and failed requests are driven by the server's failure field.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnedor.schloopparent.fragment.FragmentContent;
import com.elnedor.schloopparent.fragment.FragmentContentTag;
import com.elnedor.schloopparent.model.ActivitiesGetResponse;
import com.elnedor.schloopparent.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentTest extends AppTest {

    /**
     * ApplicationController keeps the filter flags and category choices in static state, so they
     * are cleared before each test; otherwise a filter applied in one test would change the rows
     * another test counts.
     */
    @Before
    public void noFilters() {
        ApplicationController.setIsFiltereApplied(false);
        ApplicationController.setIsFiltereContentApplied(false);
        ApplicationController.setCategoriesFilter(null);
        ApplicationController.setCurrentFilterCategory(null);
    }

    @Test
    public void listShowsRowsLoadsNextPageAndRefreshes() throws Exception {
        DashboardActivity d = content().get();
        final RecyclerView rv = list(d);
        // The first page shows ten rows, and row 0's four text views carry the first activity's
        // title, middle line, bottom line and subject.
        assertEquals(10, rv.getAdapter().getItemCount());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Food chains quiz", text(row, R.id.title));
        assertEquals("Ecosystems | Quiz", text(row, R.id.middle));
        assertEquals("Producers, consumers and decomposers", text(row, R.id.bottom));
        assertEquals("Science", text(row, R.id.subject));

        // Scrolling to the last row asks for the next page; the wait ends once four more rows have
        // arrived (10 + 4 = 14) and position 13 is a row of view type 0, not the loading row.
        rv.scrollToPosition(9);
        StandIn.waitFor(() -> rv.getAdapter().getItemCount() == 14 && rv.getAdapter().getItemViewType(13) == 0);
        assertEquals("Fraction pizzas", text(row(rv, 13), R.id.title));

        // SwipeRefreshLayout keeps its listener in the private field mListener, so reflection
        // calls it as a pull gesture would; the refresh puts in a new RecyclerView, which is why
        // the wait compares list(d) with the old rv and expects ten rows again.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(d.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        StandIn.waitFor(() -> list(d) != rv && list(d).getAdapter().getItemCount() == 10);

        // Paging the content list leaves the e-circular list's paging alone: it still pages to its end.
        int circulars = StandIn.server().state().getAsJsonArray("ecirculars").size();
        ((TabLayout) d.findViewById(R.id.tabs)).getTabAt(0).select();
        // The condition scrolls to the current last row each time it is checked, so each check can
        // ask for another page until the list holds every circular.
        StandIn.waitFor(() -> {
            list(d).scrollToPosition(list(d).getAdapter().getItemCount() - 1);
            return list(d).getAdapter().getItemCount() == circulars;
        });
    }

    @Test
    public void subjectShowsOnlyItsActivitiesIgnoringCase() throws Exception {
        DashboardActivity d = content().get();
        Spinner subjects = d.findViewById(R.id.subjects);
        // On the content tab the subject spinner is visible and lists "All" first; picking
        // "Mathematics" swaps the container to a FragmentContentTag that shows three activities.
        assertEquals(View.VISIBLE, subjects.getVisibility());
        assertEquals("All", subjects.getItemAtPosition(0));
        for (int i = 0; i < subjects.getCount(); i++) {
            if ("Mathematics".equals(subjects.getItemAtPosition(i))) subjects.setSelection(i);
        }
        StandIn.waitFor(() -> shown(d) instanceof FragmentContentTag && list(d).getAdapter().getItemCount() == 3);
        // Each row's title must be one of the three expected names; the test checks containment in
        // the joined string, so the order of the rows does not matter.
        for (int i = 0; i < 3; i++) {
            String title = text(row(list(d), i), R.id.title);
            assertTrue(title, "Angle detectives Times-table race Area of rectangles".contains(title));
        }

        // The page held by the exact-case fragment is passed, with the subject in upper case, to a
        // new FragmentContentTag; the same three rows show that the subject match ignores case.
        Fragment exact = shown(d);
        ActivitiesGetResponse page = exact.getArguments().getParcelable("key_content");
        d.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, FragmentContentTag.newInstance("MATHEMATICS", page)).commit();
        StandIn.waitFor(() -> shown(d) != exact && list(d).getAdapter().getItemCount() == 3);
    }

    @Test
    public void rowOpensTheActivity() throws Exception {
        DashboardActivity d = content().get();
        // The view is taken before notifyDataSetChanged, so its click lands while its holder has
        // no adapter position and must be ignored.
        View tapped = list(d).findViewHolderForAdapterPosition(1).itemView;
        // A page has just landed: until the next layout the rows have no adapter position.
        list(d).getAdapter().notifyDataSetChanged();
        tapped.performClick(); // ignored, not a crash
        // After the next layout the row at position 1 has a position again, and its click starts
        // ViewContentActivity with that activity's fields.
        StandIn.waitFor(() -> list(d).findViewHolderForAdapterPosition(1) != null);
        list(d).findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity view = StandIn.next(d, ViewContentActivity.class);
        assertEquals("Angle detectives", text(view, R.id.title));
        assertEquals("Mathematics | Grade 5", text(view, R.id.subject));
        assertEquals("Geometry | Experiment | Game", text(view, R.id.middle));
        assertEquals("Measuring angles with a protractor", text(view, R.id.bottom));
        // The thumbnail is not set at once, so the test waits for the image view to get a
        // drawable.
        StandIn.waitFor(() -> ((ImageView) view.findViewById(R.id.thumbnail)).getDrawable() != null);
    }

    @Test
    public void filterNeedsACategoryAppliesKeepsAndClears() throws Exception {
        ActivityController<DashboardActivity> c = content();
        DashboardActivity d = c.get();
        // Apply with no category ticked shows a toast and leaves the filter screen open.
        Intent request = openFilter(c);
        FilterContentActivity filter = Robolectric.buildActivity(FilterContentActivity.class, request).setup().get();
        View apply = filter.findViewById(R.id.apply);
        apply.performClick();
        assertEquals("Atleast select one category.", ShadowToast.getTextOfLatestToast());
        assertFalse(filter.isFinishing());

        assertEquals("Experiment", checkBox(filter, 2).getText().toString());
        // Ticking positions 0, 2, 3 and 6, where 2 is "Experiment", lets Apply finish the screen;
        // its result is delivered to the paused dashboard and the resume rebuilds the list with
        // ten filtered rows.
        for (int position : new int[] {0, 2, 3, 6}) checkBox(filter, position).performClick();
        apply.performClick();
        assertTrue(filter.isFinishing());
        RecyclerView unfiltered = list(d);
        shadowOf(d).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        c.resume();
        StandIn.waitFor(() -> list(d) != unfiltered && list(d).getAdapter().getItemCount() == 10);
        // The next page is the filtered one: one more match, not the four unfiltered activities.
        list(d).scrollToPosition(9);
        // Eleven rows means the next filtered page added a single match, and position 10 must be a
        // content row, not the loading row.
        StandIn.waitFor(() -> list(d).getAdapter().getItemCount() == 11 && list(d).getAdapter().getItemViewType(10) == 0);
        assertEquals("Fractions | Worksheet | Game", text(row(list(d), 10), R.id.middle));

        // Reopening the filter shows the earlier choices kept: position 2 still ticked, position 1
        // not.
        request = openFilter(c);
        filter = Robolectric.buildActivity(FilterContentActivity.class, request).setup().get();
        assertTrue(checkBox(filter, 2).isChecked());
        assertFalse(checkBox(filter, 1).isChecked());
        ((ViewGroup) filter.findViewById(R.id.apply).getParent()).getChildAt(0).performClick();
        assertFalse(checkBox(filter, 2).isChecked());
        filter.onBackPressed();
        shadowOf(d).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        c.resume();
        StandIn.waitFor(() -> list(d).getAdapter().getItemCount() == 10);
    }

    @Test
    public void nextPageErrorShowsTheServerMessage() throws Exception {
        DashboardActivity d = content().get();
        // With "expired" stored as the access token the next-page request fails with the server's
        // own message, which the AlertDialog shows instead of the generic failure text.
        CommonUtils.setUserAccessToken(d, "expired");
        list(d).scrollToPosition(9);
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Invalid token. Please sign in again.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertEquals(10, list(d).getAdapter().getItemCount()); // no loading row is left
    }

    @Test
    public void failedNextPageDropsItsLoadingRowAndSaysSo() throws Exception {
        ActivityController<DashboardActivity> c = content();
        DashboardActivity d = c.get();
        // A dropped connection is tried first on the unfiltered list, then, after the same four
        // categories are applied, an HTTP 500 on the filtered list; both must leave ten rows and
        // the generic failure dialog.
        failNextPage(d, -1); // the connection drops
        Intent request = openFilter(c);
        FilterContentActivity filter = Robolectric.buildActivity(FilterContentActivity.class, request).setup().get();
        for (int position : new int[] {0, 2, 3, 6}) checkBox(filter, position).performClick();
        filter.findViewById(R.id.apply).performClick();
        RecyclerView unfiltered = list(d);
        shadowOf(d).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        c.resume();
        StandIn.waitFor(() -> list(d) != unfiltered && list(d).getAdapter().getItemCount() == 10);
        failNextPage(d, 500);
    }

    /** Scrolls to the end with the stand-in failing; the loading row goes and a dialog says so. */
    private static void failNextPage(DashboardActivity d, int failure) throws Exception {
        // The dialog showing before the scroll is kept so the wait can tell a new dialog from an
        // old one.
        Dialog before = ShadowDialog.getLatestDialog();
        StandIn.server().failure = failure;
        // The finally block sets failure back to 0 even when the wait throws, so later requests
        // get normal answers.
        try {
            list(d).scrollToPosition(9);
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && list(d).getAdapter().getItemCount() == 10);
        } finally {
            StandIn.server().failure = 0;
        }
        // Position 9 must be a content row again: the loading row added for the failed page has
        // been removed.
        assertEquals(0, list(d).getAdapter().getItemViewType(9));
        assertEquals("Something went wrong. Please try again.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    /** Signs in, opens the dashboard as the launch does and shows its content tab. */
    private static ActivityController<DashboardActivity> content() throws Exception {
        // The dashboard is built from the intent MainActivity starts after sign-in, so it is
        // opened as the launch opens it.
        StandIn.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class,
                StandIn.started(main, DashboardActivity.class)).setup();
        DashboardActivity d = c.get();
        ((TabLayout) d.findViewById(R.id.tabs)).getTabAt(1).select();
        StandIn.waitFor(() -> shown(d) instanceof FragmentContent && list(d).getChildCount() > 0);
        return c;
    }

    /** The Filter menu item on the content tab; the dashboard pauses while the filter screen shows. */
    private static Intent openFilter(ActivityController<DashboardActivity> c) throws Exception {
        // The Filter menu item must start FilterContentActivity; pausing the controller here lets
        // the later resume() run the dashboard's resume path after the result arrives.
        shadowOf(c.get()).clickMenuItem(R.id.action_filter);
        Intent request = StandIn.started(c.get(), FilterContentActivity.class);
        c.pause();
        return request;
    }

    private static Fragment shown(DashboardActivity d) {
        return d.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static RecyclerView list(DashboardActivity d) {
        return d.findViewById(R.id.recyclerView);
    }

    /** Scrolls the list to the row and returns its view. */
    private static View row(RecyclerView rv, int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for rows not laid out, so the list is
        // scrolled first and the holder awaited.
        rv.scrollToPosition(position);
        StandIn.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static CheckBox checkBox(FilterContentActivity filter, int position) throws Exception {
        RecyclerView rv = filter.findViewById(R.id.recyclerViewTags);
        // The tag checkboxes exist only after the filter's list lays out, so each lookup waits for
        // the holder at that position.
        StandIn.waitFor(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkBox);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
