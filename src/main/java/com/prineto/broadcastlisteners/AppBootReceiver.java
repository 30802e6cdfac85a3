package com.prineto.broadcastlisteners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

/*
 * To configure this App With Alarms !!
 */
public class AppBootReceiver extends BroadcastReceiver {

    /**
     * This object's alarm fields belong to this instance only.
     */
    private AppAlarmReceiver alarm = new AppAlarmReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        Helpers.log(Log.ERROR, "AppBootReceiver", "[onReceive|Triggered]");

        // 1) When - Device Reboot Completed
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

            // 2) Set Alarm for this app !!
            alarm.setAlarm(context);

            // 3) Finally bring this App to background
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(Constants.App.PACKAGE_NAME);
            // The start carries the MOVE_TO_BACK action instead of the launcher's usual action.
            launchIntent.setAction("com.prineto.MOVE_TO_BACK");
            // getLaunchIntentForPackage adds FLAG_ACTIVITY_NEW_TASK, which a start from a receiver
            // context needs.
            context.startActivity(launchIntent);

        }
    }
}
