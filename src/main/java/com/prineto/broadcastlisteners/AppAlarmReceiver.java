package com.prineto.broadcastlisteners;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.prineto.controllers.AppController;
import com.prineto.utils.Helpers;

import java.util.concurrent.TimeUnit;

/*
 * Receives the repeating app alarm and uses it to refresh the user's presence
 * and restart the communication service
 */
public class AppAlarmReceiver extends WakefulBroadcastReceiver {

    /**
     * 30 seconds, so 30,000 ms between presence refreshes.
     */
    private final long PING_INTERVAL = TimeUnit.SECONDS.toMillis(30);
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Helpers.log(Log.ERROR, "AppAlarmReceiver", "[onReceive|Triggered]");

        // 1) Stop previously scheduled Alarm
        AppController.getInstance().stopAppAlarm();

        // 2) Update the user's presence state
        AppController.getInstance().updateUserPresenceState(false);

        // 3) Restart CommunicationSDK Service of App
        AppController.getInstance().launchCommunicationSDK(false);

        // 4) Finally re-schedule alarm
        AppController.getInstance().startAppAlarm();
    }

    /*
     * This will set App's Alarm and Launch intent to receiver
     */
    public void setAlarm(Context context) {
        // First delivery is one interval from now; the repeat is inexact, so the system may shift
        // or batch it, and ELAPSED_REALTIME_WAKEUP wakes the device and ignores wall-clock
        // changes.
        Helpers.log(Log.ERROR, "AppAlarmReceiver", "[setAlarm]");

        // 1) Create new Alarm Instance for this app & prepare Action Intent to receive updates
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, AppAlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives back the same PendingIntent each time, so
        // a new schedule replaces the old one and cancel matches it.
        this.alarmIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // 2) Launch the Intent Action after every PING_INTERVAL
        this.alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + PING_INTERVAL, PING_INTERVAL, this.alarmIntent);

        // 3) Enable BootIntent to restart this Application if device restarts
        ComponentName receiver = new ComponentName(context, AppBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    /*
     * This will cancel the scheduled alarm's
     * and disable's Boot Intent !!
     */
    public void cancelAlarm(Context context) {
        Helpers.log(Log.ERROR, "AppAlarmReceiver", "[cancelAlarm]");

        // 1) Cancel the scheduled Alarm using PendingIntent; the same intent and request code give
        // back the one setAlarm scheduled, also on a fresh instance.
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AppAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(alarmIntent);

        // 2) Disable BootIntent
        ComponentName receiver = new ComponentName(context, AppBootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
