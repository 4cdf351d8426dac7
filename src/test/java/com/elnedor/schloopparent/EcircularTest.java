/*
 * Drives the e-circular screens end to end. These are the dashboard list with its paging,
 * pull-to-refresh and error dialogs; ViewEcircularActivity with read marking and S3 attachment
 * downloads; and FilterEcircularActivity, whose result is handed back to the dashboard by hand.
 * Each test signs in first. openDashboard then builds MainActivity and follows the intent it
 * started into DashboardActivity, keeping the controller so a test can pause and resume it. Rows
 * are found by subject text through rows(). Cases are set up by editing the server's JSON state
 * directly, such as taking 1 out of the 21st circular's read_by.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.elnedor.schloopparent.model.Ecircular;
import com.elnedor.schloopparent.utils.AmazonUtil;
import com.elnedor.schloopparent.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.victor.loading.rotate.RotateLoading;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EcircularTest extends AppTest {

    private static final String BOOK_FAIR = "Book fair in the library";
    private ActivityController<DashboardActivity> controller;
    private DashboardActivity dashboard;
    private Intent request;

    @Before
    public void setUp() throws Exception {
        // The filter flag is static and would carry a previous test's filter into this dashboard.
        ApplicationController.setIsFiltereApplied(false);
        StandIn.signIn(StandIn.EMAIL, StandIn.PASSWORD);
    }

    private void openDashboard() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard is built from the intent MainActivity actually started, so it receives the
        // same extras it would in the app.
        controller = Robolectric.buildActivity(DashboardActivity.class, StandIn.started(main, DashboardActivity.class)).setup().visible();
        dashboard = controller.get();
        // The dashboard is ready for the tests once tags are loaded and the list view exists.
        StandIn.waitFor(() -> ApplicationController.getTags() != null && list(dashboard, R.id.recyclerView) != null);
    }

    /** Used while no call of the app runs. */
    private static JsonArray circulars() {
        // Gson returns the live array rather than a copy, so edits made through it change what the
        // server later returns.
        return StandIn.server().state().getAsJsonArray("ecirculars");
    }

    private static JsonArray readBy21() {
        // Index 20 is the 21st circular; the view test posts notification 21 and expects it
        // cancelled once this circular is opened.
        return circulars().get(20).getAsJsonObject().getAsJsonArray("read_by");
    }

    /** Laid out tall enough to bind every row. */
    private static RecyclerView list(Activity activity, int id) {
        RecyclerView rv = activity.findViewById(id);
        if (rv != null) {
            // An exact size of 100000 in both directions lets the RecyclerView lay out every row.
            // Without it, findViewHolderForAdapterPosition would return null for off-screen rows
            // and rows() would throw.
            int size = MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY);
            rv.measure(size, size);
            rv.layout(0, 0, 100000, 100000);
        }
        return rv;
    }

    private Map<String, View> rows() {
        RecyclerView rv = list(dashboard, R.id.recyclerView);
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            // A row without a subject view is keyed by the empty string. The LinkedHashMap keeps
            // adapter order, which the filter test compares against. A repeated subject keeps its
            // first position but holds the later row's view.
            rows.put(row.findViewById(R.id.subject) == null ? "" : text(row.findViewById(R.id.subject)), row);
        }
        return rows;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    private void waitForRows(int count) throws Exception {
        // The wait needs an exact count, so a loading row still counted as an item holds it open.
        StandIn.waitFor(() -> list(dashboard, R.id.recyclerView).getAdapter().getItemCount() == count);
    }

    @Test
    public void listPagesPullAndPageError() throws Exception {
        // Without 1 in its read_by this circular is unread, so its row shows the small dot while a
        // read one hides it.
        readBy21().remove(new JsonPrimitive(1));
        openDashboard();
        waitForRows(circulars().size());
        View unread = rows().get(BOOK_FAIR);
        assertEquals(View.VISIBLE, unread.findViewById(R.id.small_circle).getVisibility());
        assertEquals(View.GONE, rows().get("Revision classes").findViewById(R.id.small_circle).getVisibility());
        // The tag line reads tag, then date and time, then the sender, separated by bars.
        assertTrue(text(unread.findViewById(R.id.tagName)).matches("Events\\| \\w+ \\d+ 2025, .* \\| Sent by Meera Nair"));

        pull();
        // After a pull only the first page of ten rows is left.
        waitForRows(10);

        String token = CommonUtils.getUserAccessToken(dashboard);
        // With an unknown token saved, the next request is refused. Calling rows() in the wait
        // lays out every row, and binding the last one asks for the next page with that token.
        CommonUtils.setUserAccessToken(dashboard, "expired");
        StandIn.waitFor(() -> rows() != null && ShadowDialog.getLatestDialog() != null);
        assertEquals("Invalid token. Please sign in again.", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        // The refused page adds nothing, so the list keeps its ten rows.
        assertEquals(10, list(dashboard, R.id.recyclerView).getAdapter().getItemCount());

        // A lost connection while the next page loads: the loading row goes and the user is told.
        CommonUtils.setUserAccessToken(dashboard, token);
        // The current dialog is remembered so that the later wait can tell when a new one appears.
        Dialog refused = ShadowDialog.getLatestDialog();
        RecyclerView before = list(dashboard, R.id.recyclerView);
        pull();
        // The pull puts a new RecyclerView in place. Waiting for it means the failure set next
        // hits the page request rather than the refresh.
        StandIn.waitFor(() -> list(dashboard, R.id.recyclerView) != before);
        // A failure of -1 is the dropped connection; it is reset in finally so a timed-out wait
        // cannot leave later requests failing.
        StandIn.server().failure = -1;
        try {
            StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != refused);
        } finally {
            StandIn.server().failure = 0;
        }
        assertEquals("Something went wrong. Please try again.", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        // The loading row was removed and no rows were added, so ten remain.
        assertEquals(10, list(dashboard, R.id.recyclerView).getAdapter().getItemCount());
    }

    private void pull() throws Exception {
        // SwipeRefreshLayout only calls its listener once its animation ends, so the private
        // mListener is read by reflection and called directly.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(dashboard.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    @Test
    public void viewShowsCircularAndMarksItRead() throws Exception {
        readBy21().remove(new JsonPrimitive(1));
        openDashboard();
        NotificationManager nm = dashboard.getSystemService(NotificationManager.class);
        // A notification under id 21 is posted first, so the test can check that opening the
        // circular cancels it.
        nm.notify(21, new Notification());
        rows().get(BOOK_FAIR).performClick();
        ViewEcircularActivity view = StandIn.next(dashboard, ViewEcircularActivity.class);
        ViewGroup sentTo = view.findViewById(R.id.ll_sent_to), files = view.findViewById(R.id.ll_attachment);
        // Subject, tag, both sent-to rows and the first attachment name are joined into one
        // string, so a single assertion shows every mismatch together.
        assertEquals(BOOK_FAIR + "|Events|Grade 5 ( A, B)|Grade 6 ( A, B)|book-fair.jpg", String.join("|", text(view, R.id.subject),
                text(view, R.id.tag), text(sentTo.getChildAt(0)), text(sentTo.getChildAt(1)), text(files.getChildAt(0))));
        assertTrue(text(view, R.id.body).contains("book fair in the library:"));
        // The row's dot clears only after the read mark is made, and the server's read_by then
        // holds 1 again.
        StandIn.waitFor(() -> rows().get(BOOK_FAIR).findViewById(R.id.small_circle).getVisibility() == View.GONE);
        assertTrue(readBy21().contains(new JsonPrimitive(1)));
        assertNull(shadowOf(nm).getNotification(21));
    }

    @Test
    public void attachmentDownloadIsHandedToS3AndOpens() throws Exception {
        openDashboard();
        rows().get("Summer camp registration").performClick();
        ViewEcircularActivity view = StandIn.next(dashboard, ViewEcircularActivity.class);
        File file = new File(Environment.getExternalStorageDirectory(), "ExampleParent/summer-camp.pdf");
        View attachment = ((ViewGroup) view.findViewById(R.id.ll_attachment)).getChildAt(0);
        attachment.performClick();
        // The id sits in a one-element array because the lambda can only capture effectively final
        // locals. It stays -1 until a transfer matches.
        int[] id = {-1};
        StandIn.waitFor(() -> {
            for (TransferObserver o : AmazonUtil.getTransferUtility(view).getTransfersWithType(TransferType.DOWNLOAD)) {
                // A transfer matches on bucket, key and local path together; if several match, the
                // last one's id is kept.
                id[0] = ("exampleprod ecirculars/23/summer-camp.pdf " + file).equals(o.getBucket() + " " + o.getKey() + " " + o.getAbsoluteFilePath()) ? o.getId() : id[0];
            }
            // The wait ends once two listeners are registered for the transfer, so the callbacks
            // below reach each of them.
            return listeners(id[0]).size() == 2;
        });
        // A failed download stops the spinner and tells the user.
        RotateLoading spinner = view.findViewById(R.id.rotateloading);
        assertTrue(spinner.isStart());
        for (TransferListener listener : listeners(id[0])) {
            // No real transfer runs, so the error is delivered by calling the SDK's listeners
            // directly.
            listener.onError(id[0], new IOException("Connection lost"));
        }
        assertFalse(spinner.isStart());
        assertEquals("The attachment could not be downloaded.", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));
        // A COMPLETED state sent after the error must still lead the activity to open the
        // downloaded file.
        for (TransferListener listener : listeners(id[0])) {
            listener.onStateChanged(id[0], TransferState.COMPLETED);
        }
        Intent open = opened(view);
        // The view intent points at the file under external storage with the PDF MIME type.
        assertEquals(file + " application/pdf", open.getData().getPath() + " " + open.getType());
        // With the file now present, a second click must produce an intent equal to the first.
        file.createNewFile();
        attachment.performClick();
        assertEquals(open.toString(), opened(view).toString());
    }

    private static Intent opened(Activity activity) throws Exception {
        Intent[] open = new Intent[1];
        // getNextStartedActivity pops each started intent, so the loop skips any intent that is
        // not ACTION_VIEW until one appears.
        StandIn.waitFor(() -> (open[0] = shadowOf(activity).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(open[0].getAction()));
        return open[0];
    }

    /** Listeners the S3 SDK tells of a transfer's state. */
    private static List<TransferListener> listeners(int id) throws Exception {
        // TransferStatusUpdater's private static LISTENERS map is keyed by transfer id.
        // getOrDefault gives an empty list while the id is -1 or not yet registered. The copy
        // keeps iteration apart from changes the callbacks make to the map.
        Field field = Class.forName(TransferListener.class.getPackage().getName() + ".TransferStatusUpdater").getDeclaredField("LISTENERS");
        field.setAccessible(true);
        return new ArrayList<>(((Map<Integer, List<TransferListener>>) field.get(null)).getOrDefault(id, new ArrayList<>()));
    }

    @Test
    public void attachmentOutsideFolderDoesNothing() throws Exception {
        // Gson reads the unquoted keys leniently. The attachment's name climbs out of the app's
        // folder, and the file is created there, so its existence alone would not stop it being
        // opened.
        Ecircular circular = new Gson().fromJson("{is_read: 'true', circular_tag: {}, attachments: [{original_filename: '../outside.pdf'}]}", Ecircular.class);
        ViewEcircularActivity view = Robolectric.buildActivity(ViewEcircularActivity.class, new Intent().putExtra("ecircular", circular)).setup().get();
        new File(Environment.getExternalStorageDirectory(), "outside.pdf").createNewFile();
        ((ViewGroup) view.findViewById(R.id.ll_attachment)).getChildAt(0).performClick();
        assertNull(shadowOf(view).getNextStartedActivity());
    }

    private FilterEcircularActivity openFilter() {
        shadowOf(dashboard).clickMenuItem(R.id.action_filter);
        // The filter is built from the intent the dashboard started for result; the same request
        // is later passed to receiveResult.
        request = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FilterEcircularActivity.class, request).setup().visible().get();
    }

    private static void click(Activity filter, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText searches from the root view, so it also finds controls outside the tag
        // list, such as "Clear All". The first match is clicked.
        list(filter, R.id.recyclerViewTags).getRootView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static void pickDate(Activity filter, int field, int month, int day) {
        filter.findViewById(field).performClick();
        choose(month, day);
    }

    private static void choose(int month, int day) {
        // The looper is idled so the picker dialog exists before it is read. The month is lowered
        // by one because the dialog counts months from zero. The second idle runs the date-set
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2025, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void apply(FilterEcircularActivity filter, boolean filtered) throws Exception {
        filter.findViewById(R.id.apply).performClick();
        // Robolectric does not deliver the result itself, so the filter's result code and data are
        // handed to the dashboard by hand.
        shadowOf(dashboard).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // A filtered apply waits until the "Results day" row is gone; an unfiltered one does not
        // wait here.
        StandIn.waitFor(() -> !filtered || !rows().containsKey("Results day"));
    }

    @Test
    public void filterByTagAndDatesRefusingFromAfterTo() throws Exception {
        openDashboard();
        FilterEcircularActivity filter = openFilter();
        click(filter, "Exams");
        pickDate(filter, R.id.toDate, 2, 1);
        // A from date after the to date is refused with a toast, and the to date field is emptied.
        pickDate(filter, R.id.fromDate, 3, 15);
        assertEquals("From Date Cannot be greater then To Date", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(filter, R.id.toDate));
        pickDate(filter, R.id.fromDate, 2, 1);
        pickDate(filter, R.id.toDate, 3, 15);
        // A date field that gains focus (from the keyboard) opens its picker too.
        filter.findViewById(R.id.fromDate).requestFocus();
        choose(2, 2);
        assertEquals("2/2/2025", text(filter, R.id.fromDate));
        apply(filter, true);
        // Only the chosen tag's circulars within the range remain, in list order.
        assertEquals("[Revision classes, Final exam datesheet]", rows().keySet().toString());
    }

    @Test
    public void clearAllOrNothingChosenUnfilters() throws Exception {
        openDashboard();
        FilterEcircularActivity filter = openFilter();
        click(filter, "Exams");
        pickDate(filter, R.id.fromDate, 2, 1);
        apply(filter, true);
        // The dashboard is paused while the filter is open and resumed after the back press. The
        // wait below requires every circular to be shown again.
        controller.pause();
        filter = openFilter();
        click(filter, "Clear All");
        // After Clear All the from date is empty and the tag row at index 2 is unchecked.
        assertEquals(" false", text(filter, R.id.fromDate) + " " + ((Checkable) list(filter, R.id.recyclerViewTags).getChildAt(2)).isChecked());
        filter.onBackPressed();
        controller.resume();
        waitForRows(circulars().size());

        filter = openFilter();
        click(filter, "Exams");
        apply(filter, true);
        filter = openFilter();
        // Clicking the tag a second time unchecks it, so nothing is chosen. Applying then toasts
        // and the list returns to every circular.
        click(filter, "Exams");
        apply(filter, false);
        assertEquals("Atleast select Filter.", ShadowToast.getTextOfLatestToast());
        waitForRows(circulars().size());
    }
}
