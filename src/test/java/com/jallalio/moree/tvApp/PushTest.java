/*
 * Checks that push messages reach the app's services as the manifest routes them. It uses
 * Robolectric's package manager to resolve services and its shadow NotificationManager to read
 * what was posted. The Firebase test resolves both Firebase actions, then runs MessagingService on
 * a notification message and on a data-only one. The Backendless test broadcasts a c2dm RECEIVE,
 * takes the service its receiver started, and runs that.
 */
package com.jallalio.moree.tvApp;

import static com.jallalio.moree.tvApp.BackendlessHost.idle;
import static com.jallalio.moree.tvApp.BackendlessHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages, as the manifest routes them, end in notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so this list starts empty and index 0 is
     * the current test's first notification.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    private String serviceFor(String action) {
        Intent event = new Intent(action).setPackage(app.getPackageName());
        // resolveService returns null when no service in this package declares the action, so a
        // missing manifest entry fails here with a NullPointerException.
        return app.getPackageManager().resolveService(event, 0).serviceInfo.name;
    }

    @Test
    public void firebaseMessageReachesMessagingServiceAndPostsItsTitleAndBody() {
        assertEquals(InstanceIdService.class.getName(), serviceFor("com.google.firebase.INSTANCE_ID_EVENT"));
        assertEquals(MessagingService.class.getName(), serviceFor("com.google.firebase.MESSAGING_EVENT"));
        // These gcm.notification. keys are the ones RemoteMessage reads as the notification's
        // title and body.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New channels")
                .putExtra("gcm.notification.body", "Three news channels were added");
        // startCommand runs onStartCommand at once (flags 0, startId 1), so the notification is
        // posted before the next line.
        Robolectric.buildService(MessagingService.class, message).create().startCommand(0, 1);

        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("New channels", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Three news channels were added", posted.extras.getString(Notification.EXTRA_TEXT));

        Intent dataOnly = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("channel", "News 24");
        Robolectric.buildService(MessagingService.class, dataOnly).create().startCommand(0, 1);
        // The data-only message has no notification keys, so no second notification may appear and
        // the count stays at 1.
        assertEquals(1, notifications.size());
    }

    @Test
    public void backendlessPushReachesMyPushServiceAndPostsANotificationForTheStorePage() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()).putExtra("message", "Version 0.3 is out"));
        // Runs the main looper so the manifest receiver handles the broadcast and starts its
        // service.
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyPushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MyPushService.class, started).create().startCommand(0, 1);

        // Polls because MyPushService may post after startCommand returns.
        waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Version 0.3 is out", posted.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent gives the intent inside the notification's PendingIntent, which is what a
        // tap would open.
        Intent store = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("https://play.google.com/store/apps/details?id=com.jallalio.moree.tvApp", store.getDataString());
    }
}
