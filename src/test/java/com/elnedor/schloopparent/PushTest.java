/*
 * Drives the Firebase services the way the platform would. message() starts
 * MyFirebaseMessagingService with a message's extras and reads back the notification posted under
 * that message's id. tap() opens MainActivity with that notification's saved intent and collects
 * the viewer and dashboard intents that it starts. The tests then build those screens from the
 * intents and check what they show. The token test edits the first parent's device list in the
 * StandIn server's JSON state, and each access holds the server's lock. It removes the token again
 * at the end so that later tests find the list as it was.
 */
package com.elnedor.schloopparent;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.elnedor.schloopparent.firebase.MyFirebaseInstanceIDService;
import com.elnedor.schloopparent.firebase.MyFirebaseMessagingService;
import com.elnedor.schloopparent.utils.SessionManager;
import com.elnedor.schloopparent.widget.AWTextView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Hands the service a message as the platform does; returns the posted notification. */
    private static Notification message(String type, int id) {
        // The extras mirror a data message: title and body for the notification, type choosing the
        // viewer, id naming both the item and the notification, and the student it concerns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("title", "New " + type).putExtra("body", "Tap to open").putExtra("type", type)
                .putExtra("id", String.valueOf(id)).putExtra("student_id", "1001");
        // startCommand delivers the intent as a platform start would, so the service posts its
        // notification synchronously before the lookup below.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
        // The lookup relies on the service posting the notification under the numeric message id;
        // it returns null if nothing was posted under that id.
        return shadowOf(notifications()).getNotification(id);
    }

    /** Taps the notification: MainActivity starts with its intent; returns what it opens (viewer, dashboard). */
    private static Intent[] tap(Notification notification, Class<? extends Activity> viewer) throws Exception {
        // Builds MainActivity from the intent saved in the notification's contentIntent, which is
        // what a tap on the notification would start.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // Slot 0 holds the viewer intent and slot 1 the dashboard intent, in the same order as
        // names.
        final Intent[] opened = new Intent[2];
        final String[] names = {viewer.getName(), DashboardActivity.class.getName()};
        StandIn.waitFor(() -> {
            // Each poll drains every activity started so far. Intents without a component, such as
            // permission requests, are skipped, and other screens are ignored.
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                for (int k = 0; k < 2; k++) {
                    if (i.getComponent() != null && names[k].equals(i.getComponent().getClassName())) opened[k] = i;
                }
            }
            // Polling continues until both screens have been started, because MainActivity may
            // start them only after loading the profile.
            return opened[0] != null && opened[1] != null;
        });
        return opened;
    }

    @Test
    public void circularMessageNotifiesAndOpensCircular() throws Exception {
        StandIn.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        Notification notification = message("ecircular", 3);
        // The later message uses a different id, so notification 3 stays posted until the tap.
        message("activity", 101); // a later message
        assertEquals(R.layout.custom_notification, notification.contentView.getLayoutId());
        Intent[] opened = tap(notification, ViewEcircularActivity.class);
        ViewEcircularActivity view = Robolectric.buildActivity(ViewEcircularActivity.class, opened[0]).setup().get();
        // The subject comes from the server's circular 3, so the viewer loaded the item whose id
        // the message carried.
        assertEquals("Unit test 3 timetable", ((AWTextView) view.findViewById(R.id.subject)).getText().toString());
        // Opening the circular clears its notification.
        assertNull(shadowOf(notifications()).getNotification(3));
        // The dashboard is told which kind of item was opened.
        assertEquals("ecircular", opened[1].getStringExtra("type"));
    }

    @Test
    public void activityMessageOpensActivityAndContentTab() throws Exception {
        StandIn.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        // The activity message below is posted under the same id 101, so it replaces this
        // circular's notification, and the tap must open the activity viewer.
        message("ecircular", 101); // an earlier message under the same id
        Intent[] opened = tap(message("activity", 101), ViewContentActivity.class);
        ViewContentActivity view = Robolectric.buildActivity(ViewContentActivity.class, opened[0]).setup().get();
        assertEquals("Fraction pizzas", ((AWTextView) view.findViewById(R.id.title)).getText().toString());
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, opened[1]).setup().get();
        // For an activity message the dashboard selects tab 1, the second tab.
        assertEquals(1, ((TabLayout) dashboard.findViewById(R.id.tabs)).getSelectedTabPosition());
    }

    @Test
    public void tokenRefreshIsStoredAndRegisteredOnceSignedIn() throws Exception {
        // The token is removed from the first parent's devices first, so that finding it later
        // proves this test registered it.
        final String token = FirebaseInstanceId.getInstance().getToken();
        final JsonArray devices;
        synchronized (StandIn.server()) {
            devices = StandIn.server().state().getAsJsonArray("parents").get(0).getAsJsonObject().getAsJsonArray("devices");
            devices.remove(new JsonPrimitive(token));
        }
        // Before sign-in, a refresh event only stores the token locally; the next check confirms
        // that nothing reached the server.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertEquals(token, SessionManager.getInstance().getStringPreferences(RuntimeEnvironment.getApplication(),
                SessionManager.SHARED_PREF_SCHLOOP_TEACHER_FCM_TOKEN));
        synchronized (StandIn.server()) {
            assertFalse(devices.contains(new JsonPrimitive(token)));
        }
        StandIn.signIn(StandIn.EMAIL, StandIn.PASSWORD);
        // Once signed in, a second refresh sends the token, which may arrive after the service
        // returns, so the check polls.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        StandIn.waitFor(() -> {
            synchronized (StandIn.server()) {
                return devices.contains(new JsonPrimitive(token));
            }
        });
        // The token is removed again so that the device list is left as the test found it.
        synchronized (StandIn.server()) {
            devices.remove(new JsonPrimitive(token));
        }
    }
}
