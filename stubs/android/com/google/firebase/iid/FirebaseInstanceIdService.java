/*
 * Stand-in for Firebase's FirebaseInstanceIdService, which no served Firebase version provides:
 * a plain Android Service. A started intent (the host's com.google.firebase.INSTANCE_ID_EVENT)
 * is handed to onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
