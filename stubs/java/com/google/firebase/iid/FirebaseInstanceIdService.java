package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for Firebase's token-refresh service base class. */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    /** Started for the token event: hands it to onTokenRefresh. */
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
