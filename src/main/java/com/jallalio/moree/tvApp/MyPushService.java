/*
 * Turns each Backendless push message into a local notification whose title and text are both the
 * intent's "message" extra. Tapping the notification opens the app's store page, and the default
 * notification sound plays once the notification is posted. Errors reported to onError are
 * ignored.
 */
package com.jallalio.moree.tvApp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.backendless.push.BackendlessPushService;

public class MyPushService extends BackendlessPushService
{

  @Override
  public boolean onMessage( Context context, Intent intent )
  {
    Uri webpage = Uri.parse("https://play.google.com/store/apps/details?id=com.jallalio.moree.tvApp");
    Intent inte = new Intent(Intent.ACTION_VIEW, webpage);
    // NEW_TASK is needed because the activity is started from a notification rather than from an
    // activity; CLEAR_TASK starts it in a fresh task.
    inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, inte,
            0);
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
            .setSmallIcon(R.mipmap.tv_icon)
            .setContentTitle(intent.getStringExtra("message"))
            .setContentText(intent.getStringExtra("message"))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true);
    NotificationManagerCompat notificationManager = NotificationManagerCompat.from( this );
    // The notification id is fixed at 0, so a newer message replaces the previous notification
    // instead of stacking beside it.
    notificationManager.notify( 0, mBuilder.build() );
    //Play default notification sound
    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
    r.play();
    return false;
  }

  @Override
  public void onError( Context context, String message )
  {
  }
}
