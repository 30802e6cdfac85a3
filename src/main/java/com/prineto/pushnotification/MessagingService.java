package com.prineto.pushnotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.prineto.controllers.NotificationController;

/**
 * Receives the app's push messages and hands their data to NotificationController.
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        NotificationController.getInstance().onMessageReceived(remoteMessage.getData());
    }
}
