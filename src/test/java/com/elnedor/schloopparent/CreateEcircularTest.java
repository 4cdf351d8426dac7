/*
 * Robolectric tests of composing an e-circular: CreateEcircularActivity takes subject, body, tag
 * and up to five attachments, SelectTagActivity picks the tag, and SelectRecipientsActivity sends
 * the circular to the StandIn server. Three tests begin with compose(), which opens the create
 * screen from the dashboard menu, fills the fields, picks the tag through SelectTagActivity's
 * result and attaches a.pdf through attach(). Results between the screens are passed by hand with
 * receiveResult, and the send test then reads the stored circular from the server state and checks
 * it reaches the refreshed e-circular list.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateEcircularTest extends AppTest {

    /**
     * Subject of every composed circular; the send test finds it as the newest stored circular and
     * as the first row of the refreshed list.
     */
    private static final String TITLE = "Sports kit reminder (CreateEcircularTest)";

    /**
     * Each test gets a fresh folder for the files it attaches, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by compose(); the send test uses it to refresh the e-circular list.
     */
    private DashboardActivity dashboard;

    /** From the dashboard's menu: the compose screen with a subject, the tag "Sports" and a.pdf. */
    private CreateEcircularActivity compose() throws Exception {
        dashboard = StandIn.dashboard();
        shadowOf(dashboard).clickMenuItem(R.id.action_create);
        CreateEcircularActivity create = StandIn.next(dashboard, CreateEcircularActivity.class);
        ((TextView) create.findViewById(R.id.subject)).setText(TITLE);
        ((TextView) create.findViewById(R.id.body)).setText("Bring the kit.");
        // The tag field starts SelectTagActivity for a result; its radio group has one button per
        // tag in ApplicationController, and child 4 is the tag that later arrives as KEY_TAG 5 and
        // shows as "Sports".
        ShadowActivity.IntentForResult started = pickTag(create);
        SelectTagActivity select = Robolectric.buildActivity(SelectTagActivity.class, started.intent).setup().get();
        RadioGroup radios = select.findViewById(R.id.radioGroup);
        assertEquals(ApplicationController.getTags().getTags().size(), radios.getChildCount());
        radios.getChildAt(4).performClick();
        // The select screen's result code and intent are delivered to the create screen as they
        // would be when it finishes.
        shadowOf(create).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        attach(create, "a.pdf");
        return create;
    }

    /** The tag field opens SelectTagActivity for its result. */
    private static ShadowActivity.IntentForResult pickTag(CreateEcircularActivity create) {
        create.findViewById(R.id.tagName).performClick();
        return shadowOf(create).getNextStartedActivityForResult();
    }

    /** "Attach file", "Choose PDF", and the picker answers with a file of that name. */
    private void attach(CreateEcircularActivity create, String name) throws Exception {
        // The file is written with its own name as content so it exists and can be read; a path
        // never written is refused, as gone.pdf shows.
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        // Option 2 of the attach dialog starts the PDF picker, which is answered with a file uri
        // for the new file.
        shadowOf(create).receiveResult(choose(create, 2), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** "Attach file" and the option at that place: the picker it starts. */
    private static Intent choose(CreateEcircularActivity create, int option) {
        attachFile(create).performClick();
        // The latest AlertDialog is the attach-options list; clickOnItem picks by position, and
        // the picker it starts is the next activity started for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        return shadowOf(create).getNextStartedActivityForResult().intent;
    }

    /** The "Attach file" text above the attachment rows. */
    private static android.view.View attachFile(CreateEcircularActivity create) {
        // Child 3 of ll_file's parent is the "Attach file" text, so this lookup depends on that
        // layout order.
        return ((ViewGroup) files(create).getParent()).getChildAt(3);
    }

    private static ViewGroup files(CreateEcircularActivity create) {
        return create.findViewById(R.id.ll_file);
    }

    @Test
    public void composeWithTagReachesRecipientsWithExtras() throws Exception {
        CreateEcircularActivity create = compose();
        // The chosen tag's name fills the field, and reopening the tag screen shows the radio with
        // id 4 checked, so the choice is carried back into SelectTagActivity.
        assertEquals("Sports", ((TextView) create.findViewById(R.id.tagName)).getText().toString());
        RadioButton current = Robolectric.buildActivity(SelectTagActivity.class, pickTag(create).intent).setup().get().findViewById(4);
        assertTrue(current.isChecked());
        // Next passes subject, body, tag id and the attachments map, keyed by file name, to
        // SelectRecipientsActivity.
        create.findViewById(R.id.next).performClick();
        Intent next = StandIn.started(create, SelectRecipientsActivity.class);
        assertEquals(TITLE, next.getStringExtra(CreateEcircularActivity.KEY_SUBJECT));
        assertEquals("Bring the kit.", next.getStringExtra(CreateEcircularActivity.KEY_BODY));
        assertEquals(5, next.getIntExtra(CreateEcircularActivity.KEY_TAG, 0));
        File attached = ((Map<String, File>) next.getSerializableExtra(CreateEcircularActivity.KEY_ATTACHMENTS)).get("a.pdf");
        assertTrue(attached.getName().equals("a.pdf") && attached.exists());
    }

    @Test
    public void chooseRecipientsAndSendCreatesCircular() throws Exception {
        final CreateEcircularActivity create = compose();
        // Next is started for a result; SelectRecipientsActivity is built from that intent so its
        // result can be fed back to the create screen.
        create.findViewById(R.id.next).performClick();
        final ShadowActivity.IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
        final SelectRecipientsActivity recipients = Robolectric.buildActivity(SelectRecipientsActivity.class, started.intent).setup().get();
        ViewGroup boxes = recipients.findViewById(R.id.ll_recipients);
        // Checking "Grade 5" also checks its two divisions at children 1 and 2; child 5 adds one
        // more division, and the stored recipients show grade 5 with divisions 51 and 52 and grade
        // 6 with only 62.
        assertEquals("Grade 5", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        boxes.getChildAt(0).performClick();
        assertTrue(((CheckBox) boxes.getChildAt(1)).isChecked() && ((CheckBox) boxes.getChildAt(2)).isChecked());
        boxes.getChildAt(5).performClick();
        recipients.findViewById(R.id.send).performClick();
        // Sending ends later: once the recipients screen finishes, its result code is delivered to
        // the create screen once, with no data, and the condition stops.
        StandIn.waitFor(() -> {
            if (!recipients.isFinishing()) return false;
            shadowOf(create).receiveResult(started.intent, shadowOf(recipients).getResultCode(), null);
            return true;
        });
        // The create screen then finishes, and the upload shows as TransferService started on the
        // application.
        assertTrue(create.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName().endsWith("TransferService"));
        // The server state is read under its lock; the last ecirculars entry is the one just sent,
        // with tag 5, the recipients above and an attachment whose s3_url is in the production
        // bucket and ends in /a.pdf.
        synchronized (StandIn.server()) {
            JsonObject c = StandIn.server().state().getAsJsonArray("ecirculars").get(StandIn.server().state().getAsJsonArray("ecirculars").size() - 1).getAsJsonObject();
            assertEquals(TITLE, c.get("title").getAsString());
            assertEquals(5, c.get("tag_id").getAsInt());
            assertEquals("[{\"grade_id\":5,\"division_ids\":[51,52]},{\"grade_id\":6,\"division_ids\":[62]}]", c.get("recipients").toString());
            JsonObject attachment = c.getAsJsonArray("attachments").get(0).getAsJsonObject();
            assertEquals("a.pdf", attachment.get("original_filename").getAsString());
            assertTrue(attachment.get("s3_url").getAsString().matches("https://" + APIConstants.BUCKET_NAME_PROD + "\\.s3\\.amazonaws\\.com/.+/a\\.pdf"));
        }
        // Refreshing the dashboard's circular list must put this circular in row 0.
        dashboard.callSwipeToRefreshCallEcircular();
        StandIn.waitFor(() -> {
            RecyclerView list = dashboard.findViewById(R.id.recyclerView);
            return list != null && list.getChildCount() > 0
                    && TITLE.equals(((TextView) list.getChildAt(0).findViewById(R.id.subject)).getText().toString());
        });
    }

    @Test
    public void subjectAndTagAreRequired() throws Exception {
        // Built with no intent, the screen has empty fields; Next sets errors on the subject
        // layout and the tag field and starts no activity.
        CreateEcircularActivity create = Robolectric.buildActivity(CreateEcircularActivity.class).setup().get();
        create.findViewById(R.id.next).performClick();
        assertEquals(create.getString(R.string.err_msg_subject_empty), ((TextInputLayout) create.findViewById(R.id.input_layout_subject)).getError());
        assertEquals(create.getString(R.string.err_msg_tag_empty), ((TextView) create.findViewById(R.id.tagName)).getError());
        assertNull(shadowOf(create).getNextStartedActivity());
    }

    @Test
    public void fiveAttachmentsAtMostDuplicatesRefusedRowsRemovable() throws Exception {
        CreateEcircularActivity create = compose();
        // compose() already attached a.pdf, so three more make four rows; notes.pdf again is
        // refused by its name, while week2-notes.pdf, which only ends the same way, was accepted.
        for (String name : new String[] {"notes.pdf", "week2-notes.pdf", "plan.pdf"}) attach(create, name);
        attach(create, "notes.pdf");
        assertEquals("notes.pdf is already being added.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, files(create).getChildCount());
        // A picked file that cannot be read is not attached.
        shadowOf(create).receiveResult(choose(create, 2), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(tmp.getRoot(), "gone.pdf"))));
        assertEquals("gone.pdf could not be attached.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, files(create).getChildCount());
        attach(create, "lesson-plan.pdf");
        assertEquals(5, files(create).getChildCount());
        // Toast and dialog records are cleared so the next asserts see only what the click with
        // five rows does: a toast and no options dialog.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        attachFile(create).performClick();
        assertEquals("Max 5 Attachments can be uploaded.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Deleting the fifth row, lesson-plan.pdf, frees a place for f.pdf; the sorted set of row
        // names and the attachments map's keys must both equal the five remaining names.
        files(create).getChildAt(4).findViewById(R.id.delete).performClick();
        attach(create, "f.pdf");
        assertEquals(5, files(create).getChildCount());
        Set<String> rows = new TreeSet<>();
        for (int i = 0; i < files(create).getChildCount(); i++) {
            rows.add(((TextView) files(create).getChildAt(i).findViewById(R.id.textView)).getText().toString());
        }
        assertEquals("[a.pdf, f.pdf, notes.pdf, plan.pdf, week2-notes.pdf]", rows.toString());
        create.findViewById(R.id.next).performClick();
        Intent next = StandIn.started(create, SelectRecipientsActivity.class);
        assertEquals(rows, new TreeSet<>(((Map<String, File>) next.getSerializableExtra(CreateEcircularActivity.KEY_ATTACHMENTS)).keySet()));
    }

    @Test
    public void excelAndCsvPickersOfferTheirFiles() {
        CreateEcircularActivity create = Robolectric.buildActivity(CreateEcircularActivity.class).setup().get();
        // Option 3 starts a picker offering both Excel types, through its type or
        // EXTRA_MIME_TYPES, and option 5 one offering CSV.
        assertTrue(offers(choose(create, 3), "application/vnd.ms-excel"));
        assertTrue(offers(choose(create, 3), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"));
        assertTrue(offers(choose(create, 5), "text/csv"));
    }

    /** The picker's type, or one of its extra types, is that of the file. */
    private static boolean offers(Intent pick, String type) {
        String[] types = pick.getStringArrayExtra(Intent.EXTRA_MIME_TYPES);
        return type.equals(pick.getType()) || (types != null && Arrays.asList(types).contains(type));
    }

    @Test
    public void sendWithoutRecipientsOrRefusedShowsError() throws Exception {
        // StandIn.dashboard() runs first; the recipients screen is then built straight from an
        // intent with tag 99 and an empty attachments map.
        StandIn.dashboard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRecipientsActivity.class)
                .putExtra(CreateEcircularActivity.KEY_SUBJECT, TITLE).putExtra(CreateEcircularActivity.KEY_TAG, 99)
                .putExtra(CreateEcircularActivity.KEY_ATTACHMENTS, new java.util.HashMap<String, File>());
        SelectRecipientsActivity recipients = Robolectric.buildActivity(SelectRecipientsActivity.class, intent).setup().get();
        // Send with no box checked shows the empty-recipients message in a dialog.
        recipients.findViewById(R.id.send).performClick();
        assertEquals(recipients.getString(R.string.err_msg_recipients_empty), message());
        ((ViewGroup) recipients.findViewById(R.id.ll_recipients)).getChildAt(1).performClick();
        recipients.findViewById(R.id.send).performClick();
        StandIn.waitFor(() -> "Choose a tag.".equals(message()));
        assertFalse(recipients.isFinishing());
    }

    private static String message() {
        // Reads the message text of the latest dialog, the one the recipients screen showed last.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }
}
