/*
 * Background intent service that reads a user id, a media address and a last-update timestamp from
 * its starting intent. It passes them to CacheController to cache that user's media.
 */
package com.prineto.services;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.prineto.controllers.CacheController;

public class CacheStarterService extends IntentService {

    public CacheStarterService() {
        super("CacheStarterService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Not sticky: once killed, the service is recreated only if new start intents are pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent.getExtras() != null) {
            int userId = intent.getIntExtra("user_id", 0);
            String serverMediaUri = intent.getStringExtra("media_uri");
            String lastUpdatedOnDateTime = intent.getStringExtra("last_updated_on_date_time");

            // A missing user_id reads as 0 and is skipped, while the other two extras may be null
            // and are passed on unchanged.
            if (userId != 0) {
                CacheController.getInstance().setMediaForCache(userId, serverMediaUri, lastUpdatedOnDateTime);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
