/*
 * Turns each incoming push message into a notification with a custom layout, built from the
 * "title", "body", "type", "id" and "student_id" entries of the data payload. Tapping the
 * notification opens an activity with the type, id and student id as extras. The numeric id serves
 * as both the notification id and the PendingIntent request code.
 */
package com.elnedor.schloopparent.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elnedor.schloopparent.DashboardActivity;
import com.elnedor.schloopparent.MainActivity;
import com.elnedor.schloopparent.R;

/*
* Firebase messaging service to receive the push notification messages from schloop server
* */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Chooses DashboardActivity when true and MainActivity otherwise; this class only ever sets it
     * to false.
     */
    private boolean isAppActive = false;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        customNotification(remoteMessage);


    }

    private void customNotification(RemoteMessage remoteMessage) {
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.title, remoteMessage.getData().get("title"));
        contentView.setTextViewText(R.id.text, remoteMessage.getData().get("body"));
        Intent intent;
        if (isAppActive) {
            intent = new Intent(this, DashboardActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        intent.putExtra("type", remoteMessage.getData().get("type"));
        String id = remoteMessage.getData().get("id");
        // Integer.valueOf throws NumberFormatException if "id" or "student_id" is missing or not
        // numeric, and the notification is then not shown.
        intent.putExtra("id", Integer.valueOf(id));
        intent.putExtra("student_id", Integer.valueOf(remoteMessage.getData().get("student_id")));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the id as the request code gives each id its own PendingIntent;
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching one, and FLAG_ONE_SHOT lets it
        // fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(id) /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContent(contentView)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A second message with the same id replaces the earlier notification instead of adding a
        // new one.
        notificationManager.notify(Integer.parseInt(id), notification);


    }

}
