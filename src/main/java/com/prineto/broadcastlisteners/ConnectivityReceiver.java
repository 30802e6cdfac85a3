package com.prineto.broadcastlisteners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/*
 * Whenever the current Network Changes this broadcast is launched !!
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    // Re-broadcasts the current connection state inside the app
    @Override
    public void onReceive(Context context, Intent intent) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected, and a network still connecting already counts
        // as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // Exactly one of the two broadcasts goes out per change.
        if (isConnected) {

            // 1) Notify Network Connected
            context.sendBroadcast(new Intent("com.prineto.NETWORK_CONNECTED"));

        } else {

            // 1) Notify Network Disconnected
            context.sendBroadcast(new Intent("com.prineto.NETWORK_DISCONNECT"));
        }
    }

}
