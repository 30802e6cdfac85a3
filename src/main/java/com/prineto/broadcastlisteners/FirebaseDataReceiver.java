package com.prineto.broadcastlisteners;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.prineto.controllers.AppController;
import com.prineto.controllers.NotificationController;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;

/*
 * Handles the actions chosen on FCM notifications
 */
public class FirebaseDataReceiver extends WakefulBroadcastReceiver {

    /**
     * Only intents with extras are handled; the action string holds the chosen button, and only
     * "dismiss" removes instead of recording.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // 1) Read and Process the Firebase Data !!
        if (intent.getExtras() != null) {

            String data = intent.getAction();

            // Defaults to 0 if absent; the same number keys settings, getNotifications().get and
            // clear, so all three must agree on it.
            int notificationId = intent.getIntExtra("notificationId", 0);

            // 2) Check which notification button was pressed
            if (data.contentEquals("dismiss")) {

                // 3) Remove Notification from DataProvider
                DataProvider.getInstance().removeNotification(context, notificationId);

            } else {

                // 3) Remember which notification was acted on
                SettingsController.getInstance(context).setValue("notification_id", notificationId);

                // 4) Update Action type of Notification
                DataProvider.getInstance().getNotifications().get(notificationId).setActionType(data);

                // 5) Persist all Notifications
                DataProvider.getInstance().save();

                // 6) Clear this notification
                NotificationController.getInstance().clear(notificationId);

                // 7) Finally let the app handle the notification data
                AppController.getInstance().onNotificationDataReceived();


            }
        }
    }

}
