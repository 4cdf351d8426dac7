/*
 * Covers the dashboard's third tab, FragmentFollowupSchloopMarkingTag, and the screens it opens:
 * likes, comments, the text viewer and external links. Expectations come from the server's
 * followups JSON, which followUp and setCommentTime may edit. Each edit is undone in a finally
 * block because that state outlives a test. row() scrolls to a position and lays out the list's
 * parent so the row is bound. open() rebuilds an activity from a parcelled copy of the intent the
 * dashboard started. Failures are forced through StandIn.server().failure, which is reset to 0 in
 * a finally block after every use.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnedor.schloopparent.fragment.FragmentFollowupSchloopMarkingTag;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FollowUpTest extends AppTest {

    /** Selects the dashboard's follow-up tab; returns its list once the first page is bound. */
    private static RecyclerView followUps(DashboardActivity d) throws Exception {
        ((TabLayout) d.findViewById(R.id.tabs)).getTabAt(2).select();
        Fragment[] f = new Fragment[1];
        StandIn.waitFor(() -> {
            // The fragment is kept in an array so the value seen by the last check is the one
            // returned. The wait needs the adapter set but not any rows.
            f[0] = d.getSupportFragmentManager().findFragmentById(R.id.container);
            return f[0] instanceof FragmentFollowupSchloopMarkingTag
                    && ((RecyclerView) f[0].getView().findViewById(R.id.recyclerView)).getAdapter() != null;
        });
        return f[0].getView().findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView rv, int position) {
        // scrollToPosition only takes effect at the next layout, so the parent is measured and
        // laid out after it. A screen-sized 480 by 800 binds only the rows near the position.
        rv.scrollToPosition(position);
        View root = (View) rv.getParent();
        int exactly = View.MeasureSpec.EXACTLY;
        root.measure(View.MeasureSpec.makeMeasureSpec(480, exactly), View.MeasureSpec.makeMeasureSpec(800, exactly));
        root.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int count(View row, int id) {
        // Counts are read as the number before the first space of the label.
        return Integer.parseInt(text(row, id).split(" ")[0]);
    }

    private static int icon(View row, int id) {
        View v = row.findViewById(id);
        // The icon is either an ImageView's drawable or a TextView's left compound drawable.
        // getCreatedFromResId gives its resource id to compare with R.drawable constants.
        return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : ((TextView) v).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** Creates the activity from a copy of the intent passed through a Parcel, as the platform does. */
    private static <T extends Activity> T open(Intent intent, Class<T> type) {
        // The data position is reset to 0 before reading back, and the parcel is recycled once the
        // copy exists.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    /** A copy of the stand-in's follow-up, after setting the given key/value pairs on it. */
    private static JsonObject followUp(int id, String... set) {
        synchronized (StandIn.server()) {
            for (Object o : StandIn.server().state().getAsJsonArray("followups")) {
                JsonObject f = (JsonObject) o;
                // The loop body only runs for the follow-up with the given id. It sets the varargs
                // two at a time, as string values, and returns a deep copy once all are set. For
                // example, (311, "is_followedup", "true", "is_collaborated", "true") sets pairs at
                // i=0 and i=2 and returns at i=4. No pairs returns a plain copy, and an unknown id
                // returns null.
                for (int i = 0; f.get("id").getAsInt() == id; i += 2) {
                    if (i == set.length) return f.deepCopy();
                    f.addProperty(set[i], set[i + 1]);
                }
            }
        }
        return null;
    }

    private static View bottom(RecyclerView list) {
        // The child with the greatest top is returned, because child index need not follow screen
        // position.
        View low = list.getChildAt(0);
        for (int i = 1; i < list.getChildCount(); i++) {
            low = list.getChildAt(i).getTop() > low.getTop() ? list.getChildAt(i) : low;
        }
        return low;
    }

    private static void send(CommentsFollowUpActivity c, String message) {
        EditText input = c.findViewById(R.id.add_a_comment);
        input.setText(message);
        // onEditorAction with IME_ACTION_DONE goes through the field's editor action, the same
        // path as the keyboard's Done key.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void listShowsRowsLoadsNextPageAndRefreshes() throws Exception {
        RecyclerView rv = followUps(StandIn.dashboard());
        View link = row(rv, 0);
        assertEquals("Times-table practice", text(link, R.id.title));
        assertEquals("MN", text(link, R.id.teacherName));
        assertTrue(text(link, R.id.timeTopic).matches("\\d+ days ago \\| Multiplication"));
        assertEquals(View.VISIBLE, link.findViewById(R.id.add_caption).getVisibility());
        assertEquals(View.VISIBLE, link.findViewById(R.id.thumbnail).getVisibility());
        View text = row(rv, 7);
        assertEquals("Test on Monday", text(text, R.id.add_caption_text));
        assertEquals("believe, receive, ceiling, neighbour, weight", text(text, R.id.data));
        assertEquals(View.GONE, text.findViewById(R.id.thumbnail).getVisibility());
        assertEquals(10, rv.getAdapter().getItemCount());
        row(rv, 9); // binding the last row asks for page 1
        boolean merged = false;
        // The list is polled at most 500 times, 20 ms apart, before the assertion fails.
        for (int i = 0; !merged; i++, Thread.sleep(20)) {
            assertTrue(i < 500);
            // With the stand-in held, a request for a page past the last would leave its loading row.
            synchronized (StandIn.server()) {
                // The page counts as merged once there are at least twelve items and position 11
                // is a normal row (view type 0), not the loading row.
                shadowOf(Looper.getMainLooper()).idle();
                merged = rv.getAdapter().getItemCount() >= 12 && rv.getAdapter().getItemViewType(11) == 0;
                if (merged) {
                    assertEquals("Practice sheet: equivalent fractions", text(row(rv, 11), R.id.title));
                    shadowOf(Looper.getMainLooper()).idle();
                    // After a further idle the count must be exactly twelve, so no loading row
                    // remains for a page past the last.
                    assertEquals(12, rv.getAdapter().getItemCount());
                }
            }
        }
        RecyclerView.Adapter before = rv.getAdapter();
        // A pull calls the listener when the spinner's animation ends, which Robolectric doesn't draw.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(rv.getParent(), "mListener")).onRefresh();
        // The refresh installs a new adapter holding only the first page of ten.
        StandIn.waitFor(() -> rv.getAdapter() != before);
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    @Test
    public void countsAndIconsFollowEachRowsState() throws Exception {
        // Follow-up 311 is marked before the list loads and unmarked in finally; the values are
        // written as strings.
        followUp(311, "is_followedup", "true", "is_collaborated", "true");
        try {
            RecyclerView rv = followUps(StandIn.dashboard());
            // Row 0 shows follow-up 312 and row 1 shows 311, as the counts compared below show.
            View liked = row(rv, 0), marked = row(rv, 1);
            assertEquals(R.drawable.liked, icon(liked, R.id.like));
            assertEquals(followUp(312).getAsJsonArray("likes").size(), count(liked, R.id.no_of_like));
            assertEquals(followUp(311).getAsJsonArray("comments").size(), count(marked, R.id.no_of_comments));
            assertEquals(R.drawable.unlike, icon(marked, R.id.like));
            assertEquals(R.drawable.follow_up_blue, icon(marked, R.id.followUp));
            // A followed-up or bookmarked row shows the selected icon and disables that button.
            assertFalse(marked.findViewById(R.id.followUp).isEnabled());
            assertEquals(R.drawable.selected_bookmarking, icon(marked, R.id.bookmarking));
            assertFalse(marked.findViewById(R.id.bookmarking).isEnabled());
        } finally {
            followUp(311, "is_followedup", "false", "is_collaborated", "false");
        }
    }

    @Test
    public void likeThenUnlikeReachesServerAndRemovesOnlyOwnLike() throws Exception {
        DashboardActivity d = StandIn.dashboard();
        RecyclerView rv = followUps(d);
        // Row 6 shows follow-up 306.
        int before = count(row(rv, 6), R.id.no_of_like);
        for (boolean like : new boolean[]{true, false}) {
            row(rv, 6).findViewById(R.id.like).performClick();
            // After the like the count must be one above the starting value, and after the unlike
            // back to it.
            StandIn.waitFor(() -> count(row(rv, 6), R.id.no_of_like) == before + (like ? 1 : 0));
            assertEquals(like ? R.drawable.liked : R.drawable.unlike, icon(row(rv, 6), R.id.like));
            // The server's likes must contain an entry serialised with "id":1 exactly while liked.
            assertEquals(like, followUp(306).getAsJsonArray("likes").toString().contains("\"id\":1,"));
        }
        row(rv, 6).findViewById(R.id.no_of_like).performClick();
        RecyclerView likes = open(StandIn.started(d, LikesActivity.class), LikesActivity.class).findViewById(R.id.recyclerViewTags);
        assertEquals("Meera Nair", text(likes.getChildAt(0), R.id.title)); // the teacher's like stays
    }

    @Test
    public void likesListShowsNamesAndInitials() throws Exception {
        DashboardActivity d = StandIn.dashboard();
        row(followUps(d), 0).findViewById(R.id.no_of_like).performClick();
        RecyclerView likes = open(StandIn.started(d, LikesActivity.class), LikesActivity.class).findViewById(R.id.recyclerViewTags);
        // Row 0's follow-up has three likes; each row shows a name and its initials.
        assertEquals(3, likes.getAdapter().getItemCount());
        assertEquals("Asha Rao", text(likes.getChildAt(0), R.id.title));
        assertEquals("AR", text(likes.getChildAt(0), R.id.teacherName));
    }

    @Test
    public void postedCommentReachesServerAndShowsInBothLists() throws Exception {
        // followUp returns a deep copy, so newest still holds the original created_at that finally
        // writes back.
        JsonObject newest = followUp(305).getAsJsonArray("comments").get(1).getAsJsonObject();
        setCommentTime(newest.get("id").getAsInt(), "2025-02-12T14:40:00Z"); // UTC, written with a Z
        try {
            DashboardActivity d = StandIn.dashboard();
            RecyclerView rv = followUps(d);
            // Row 7 shows follow-up 305.
            int before = count(row(rv, 7), R.id.no_of_comments);
            row(rv, 7).findViewById(R.id.comment).performClick();
            CommentsFollowUpActivity c = open(StandIn.started(d, CommentsFollowUpActivity.class), CommentsFollowUpActivity.class);
            RecyclerView list = c.findViewById(R.id.recyclerViewTags);
            // The oldest comment's time reads as a number of hours, with the doubled space and
            // trailing space the pattern requires.
            assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.timeTopic).matches("\\d+  hour ago "));
            assertEquals("Noted.", text(bottom(list), R.id.title)); // the newest
            assertEquals("VI", text(bottom(list), R.id.teacherName));
            assertEquals("", text(bottom(list), R.id.timeTopic)); // its time can't be read
            send(c, "We practised at home.");
            // Both the comments list and the dashboard row's count must reach one above the
            // starting value.
            StandIn.waitFor(() -> list.getAdapter().getItemCount() == before + 1 && count(row(rv, 7), R.id.no_of_comments) == before + 1);
            assertTrue(followUp(305).getAsJsonArray("comments").toString().contains("We practised at home."));
            assertEquals("We practised at home.", text(bottom(list), R.id.title));
            assertEquals("AR", text(bottom(list), R.id.teacherName));
            // Rows rebound for the new comment show no time where there is none to read.
            for (int i = 1; i < list.getChildCount(); i++) assertEquals("", text(list.findViewHolderForAdapterPosition(i).itemView, R.id.timeTopic));
        } finally {
            setCommentTime(newest.get("id").getAsInt(), newest.get("created_at").getAsString());
        }
    }

    private static void setCommentTime(int id, String time) {
        synchronized (StandIn.server()) {
            for (Object o : StandIn.server().state().getAsJsonArray("followups")) {
                for (Object comment : ((JsonObject) o).getAsJsonArray("comments")) {
                    // The created_at of the matching comment is replaced wherever that comment id
                    // is found.
                    if (((JsonObject) comment).get("id").getAsInt() == id) ((JsonObject) comment).addProperty("created_at", time);
                }
            }
        }
    }

    @Test
    public void emptyCommentIsRefusedAndServerErrorShowsItsMessage() throws Exception {
        DashboardActivity d = StandIn.dashboard();
        row(followUps(d), 0).findViewById(R.id.no_of_comments).performClick();
        CommentsFollowUpActivity c = open(StandIn.started(d, CommentsFollowUpActivity.class), CommentsFollowUpActivity.class);
        send(c, "");
        // An empty comment only sets the error on the TextInputLayout.
        assertEquals(c.getString(R.string.err_message_add_comment), ((TextInputLayout) c.findViewById(R.id.input_layout_add_a_comment)).getError());
        // Spaces pass that check; the server's own message then appears in a dialog.
        send(c, "   ");
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The comment is empty.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        for (int failure : new int[]{500, -1}) { // an error status, then a dropped connection
            // The current dialog is remembered so that each failure must raise a new one.
            Dialog before = ShadowDialog.getLatestDialog();
            StandIn.server().failure = failure;
            try {
                send(c, "Thank you.");
                StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before);
            } finally {
                StandIn.server().failure = 0;
            }
            assertEquals("Something went wrong. Please try again.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            // After either failure the spinner is hidden again.
            assertEquals(View.GONE, c.findViewById(R.id.rotateloading).getVisibility());
        }
    }

    @Test
    public void failedLoadsSayItAndAPullReloads() throws Exception {
        DashboardActivity d = StandIn.dashboard();
        StandIn.waitFor(() -> ((Spinner) d.findViewById(R.id.subjects)).getAdapter() != null); // the dashboard's loads are done
        // With the server failing, selecting the tab makes the first load fail and show a dialog.
        StandIn.server().failure = 500;
        try {
            ((TabLayout) d.findViewById(R.id.tabs)).getTabAt(2).select();
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        } finally {
            StandIn.server().failure = 0;
        }
        SwipeRefreshLayout swipe = d.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipe, "mListener");
        // setRefreshing(true) stands for the state a real pull sets, so the later wait checks that
        // the fragment stops the spinner itself.
        swipe.setRefreshing(true);
        pull.onRefresh();
        RecyclerView rv = followUps(d);
        StandIn.waitFor(() -> !swipe.isRefreshing());

        Dialog before = ShadowDialog.getLatestDialog();
        StandIn.server().failure = -1;
        try {
            row(rv, 9); // binding the last row asks for page 1
            // A dropped connection on page 1 removes the loading row: the count returns to ten and
            // position 9 is a normal row.
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != before && rv.getAdapter().getItemCount() == 10);
        } finally {
            StandIn.server().failure = 0;
        }
        assertEquals(0, rv.getAdapter().getItemViewType(9));

        Dialog second = ShadowDialog.getLatestDialog();
        // A refresh failing with status 500 must still stop the spinner and show the general
        // message.
        StandIn.server().failure = 500;
        try {
            swipe.setRefreshing(true);
            pull.onRefresh();
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != second && !swipe.isRefreshing());
        } finally {
            StandIn.server().failure = 0;
        }
        assertEquals("Something went wrong. Please try again.", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void linkOpensInViewerAndTextOpensWithToolbarBack() throws Exception {
        DashboardActivity d = StandIn.dashboard();
        RecyclerView rv = followUps(d);
        // The thumbnail of row 0 opens the link with ACTION_VIEW.
        row(rv, 0).findViewById(R.id.thumbnail).performClick();
        Intent view = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/games/times-tables", view.getDataString());
        row(rv, 1).findViewById(R.id.data).performClick();
        // Tapping row 1's text opens ViewBookmarkingActivity with that text.
        ViewBookmarkingActivity v = open(StandIn.started(d, ViewBookmarkingActivity.class), ViewBookmarkingActivity.class);
        assertEquals("Cut out the cards and arrange three food chains.", text(v.getWindow().getDecorView(), R.id.data));
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's navigation button is its ImageButton child, and clicking it must
            // finish the activity.
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick(); // back
        }
        assertTrue(v.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no app here opens a link
        row(rv, 0).findViewById(R.id.thumbnail).performClick();
        assertEquals("No app can open this link.", ShadowToast.getTextOfLatestToast());
    }
}
