/*
 * Firebase service that runs when the instance token changes. It stores the new token on the saved
 * user account, persists it, then calls a local registration hook.
 */
package com.prineto.pushnotification;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.prineto.dataproviders.DataProvider;
import com.prineto.utils.Helpers;

public class InstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Helpers.log(Log.ERROR, "InstanceIDService", "Refreshed token received");
        // The token is set and saved before the hook runs, so it is persisted whatever the hook
        // does.
        DataProvider.getInstance().getUserAccount().setPushNotificationToken(refreshedToken);
        DataProvider.getInstance().save();

        sendRegistrationToServer(refreshedToken);
    }

    // Only logs; the token is not sent anywhere here.
    private void sendRegistrationToServer(String token) {
        Helpers.log(Log.ERROR, "InstanceIDService", "sendRegistrationToServer called");
    }
}
