/*
 * Turns each incoming Firebase message that carries a notification payload into a local system
 * notification. onMessageReceived passes the title, body and data map to sendNotification.
 * sendNotification builds an auto-cancelling notification with the app icon and the default
 * notification sound, then posts it under a running counter id.
 */
package com.jallalio.moree.tvApp;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MessagingService extends FirebaseMessagingService {
    /**
     * Serves as the notification id. Incrementing after each post gives every notification in this
     * process its own id, so a new one does not replace an earlier one. The counter restarts at 0
     * with the process.
     */
    private static int count;
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages with only a data payload have no notification part and are ignored.
        if (remoteMessage.getNotification() != null) {
            sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody(),remoteMessage.getData());
        }

    }


    private void sendNotification(String title,String body, Map<String,String> data){

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MessagingService.this)
                .setLargeIcon(BitmapFactory.decodeResource(MessagingService.this.getResources(),R.mipmap.tv_icon))
                .setSmallIcon(R.mipmap.tv_icon)
                .setContentTitle(title)
                .setContentText(body)

                .setAutoCancel(true)
                .setSound(uri)
                .setContentIntent(null);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting a second notification with the same id would replace the first, which the
        // counter prevents.
        notificationManager.notify(count,builder.build());

        count++;
    }

}
