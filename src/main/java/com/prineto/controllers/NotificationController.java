/*
 * Turns incoming push data maps into stored Notification records and system notifications.
 * onMessageReceived takes an id from a process-wide counter and puts the record into
 * DataProvider's notifications map under that id. It saves the map before calling a show method,
 * and the show methods read the title and content back from that map by id. A friend invitation
 * gets View Profile and Talk Now buttons plus a dismiss hook, each broadcasting the id to
 * FirebaseDataReceiver. Other messages that carry only a type, title and content are shown with
 * expandable text. Missed-call notifications bypass the map and use an id supplied by the caller.
 */
package com.prineto.controllers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.prineto.R;
import com.prineto.broadcastlisteners.FirebaseDataReceiver;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Notification;
import com.prineto.utils.Helpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationController {

    /**
     * Values expected under DataKey.Type; only FriendInvitation selects a different presentation
     * here.
     */
    public interface NotificationType {
        public static final String Android = "notificationTypeAndroid";
        public static final String FriendInvitation = "notificationTypeFriendInvitation";
        public static final String FriendCall = "notificationTypeFriendCalled";
        public static final String News = "notificationTypeNews";
    }

    /**
     * Keys read from the incoming data map; Id also names the extra that carries the notification
     * id on the action intents.
     */
    public interface DataKey {
        public static final String Type = "notificationType";
        public static final String Title = "notificationTitle";
        public static final String Content = "notificationContent";
        public static final String SourceUserId = "sourceUserId";
        public static final String DestinationUserId = "destinationUserId";
        public static final String Id = "notificationId";
        public static final String ActionType = "actionType";
    }

    /**
     * Intent actions broadcast to FirebaseDataReceiver; these distinct actions keep the three
     * PendingIntents of one notification apart.
     */
    public interface ActionType {
        public static final String ViewProfile = "viewProfile";
        public static final String TalkNow = "talkNow";
        public static final String Dismiss = "dismiss";
    }

    private static NotificationController mInstance = null;
    private final String TAG = NotificationController.class.getSimpleName();

    /**
     * Private so that getInstance is the only way to obtain the shared instance.
     */
    private NotificationController() {

    }

    public static synchronized NotificationController getInstance() {

        if (mInstance == null) {
            mInstance = new NotificationController();
        }

    return mInstance;
    }

    public void clearAll() {

        NotificationManager notificationManager = (NotificationManager) AppController.getInstance().getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, including missed-call ones that never
        // entered DataProvider.
        notificationManager.cancelAll();
    }

    public void clear(int id) {

        NotificationManager notificationManager = (NotificationManager) AppController.getInstance().getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The id is the one passed to notify: from getNotificationId for push messages, or the
        // caller's own for missed calls.
        notificationManager.cancel(id);
    }

    private NotificationManager getNotificationManager() {

        return (NotificationManager) AppController.getInstance().getContext().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void onMessageReceived(Map<String, String> data) {

        // An empty map does nothing at all, and no id is drawn.
        if (data.size() > 0) {
            for (String key : data.keySet()) {

                Object value = data.get(key);
                Helpers.log(Log.ERROR, TAG, "[Key] " + key + " [Value] " + value);
            }

            // The id is drawn before the key checks, so a message that matches neither branch
            // still uses up a number and later ids skip it.
            int notificationId = getNotificationId();

            // All five keys present: the record keeps both user ids, but a notification is shown
            // only when the type is FriendInvitation; for example, a News message with all five
            // keys is stored and saved but never displayed.
            if (data.containsKey(DataKey.Type) && data.containsKey(DataKey.Title) && data.containsKey(DataKey.Content) && data.containsKey(DataKey.SourceUserId) && data.containsKey(DataKey.DestinationUserId)) {

                DataProvider.getInstance().getNotifications().put(notificationId, new Notification(notificationId, data.get(DataKey.Type), data.get(DataKey.Title), data.get(DataKey.Content), data.get(DataKey.SourceUserId), data.get(DataKey.DestinationUserId), null));
                DataProvider.getInstance().save();

                if (NotificationController.NotificationType.FriendInvitation.contentEquals(data.get(DataKey.Type))) {

                    showFriendInvitationNotification(notificationId);
                }

            } else if (data.containsKey(DataKey.Type) && data.containsKey(DataKey.Title) && data.containsKey(DataKey.Content)) {

                // With only type, title and content, the user ids are stored as null and the
                // message is always shown, whatever its type.
                DataProvider.getInstance().getNotifications().put(notificationId, new Notification(notificationId, data.get(DataKey.Type), data.get(DataKey.Title), data.get(DataKey.Content), null, null, null));
                DataProvider.getInstance().save();

                showNotification(notificationId);
            }
        }
    }

    /**
     * Only logs the extras; nothing is stored or shown.
     */
    public void onMessageReceived(Intent intent) {

        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {

                Object value = intent.getExtras().get(key);
                Helpers.log(Log.ERROR, TAG, "[Key] " + key + " [Value] " + value);
            }
        }
    }

    /**
     * Title and content are read from DataProvider by id, so the record must already be stored
     * under that id before this runs.
     */
    private void showFriendInvitationNotification(int id) {

        // Create users profile intent...
        Intent viewProfileIntent = new Intent(AppController.getInstance().getContext().getApplicationContext(), FirebaseDataReceiver.class);
        viewProfileIntent.setAction(ActionType.ViewProfile.toString());
        viewProfileIntent.putExtra(DataKey.Id.toString(), id);

        PendingIntent viewProfilePendingIntent = PendingIntent.getBroadcast(AppController.getInstance().getContext().getApplicationContext(), id, viewProfileIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Create Talk Now intent...
        Intent talkNowIntent = new Intent(AppController.getInstance().getContext().getApplicationContext(), FirebaseDataReceiver.class);
        talkNowIntent.setAction(ActionType.TalkNow.toString());
        talkNowIntent.putExtra(DataKey.Id.toString(), id);

        // The three PendingIntents use the notification id as request code, so a later notification
        // does not cancel this one's; their different actions keep them apart, and the id extra
        // tells the receiver which notification was acted on.
        PendingIntent talkNowPendingIntent = PendingIntent.getBroadcast(AppController.getInstance().getContext().getApplicationContext(), id, talkNowIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Create dismiss intent...
        Intent dismissIntent = new Intent(AppController.getInstance().getContext().getApplicationContext(), FirebaseDataReceiver.class);
        dismissIntent.setAction(ActionType.Dismiss.toString());
        dismissIntent.putExtra(DataKey.Id.toString(), id);

        PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(AppController.getInstance().getContext().getApplicationContext(), id, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Tapping the body fires the same view-profile broadcast as its button, swiping the
        // notification away fires the dismiss broadcast, and auto-cancel removes it once tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppController.getInstance().getContext().getApplicationContext());

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setColor(ContextCompat.getColor(AppController.getInstance().getContext().getApplicationContext(), R.color.app_grey_brownish))
                .setLargeIcon(BitmapFactory.decodeResource(AppController.getInstance().getContext().getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle(DataProvider.getInstance().getNotifications().get(id).getTitle())
                .setContentText(DataProvider.getInstance().getNotifications().get(id).getContent())
                .setAutoCancel(true)
                .addAction(android.R.drawable.ic_menu_view, AppController.getInstance().getContext().getApplicationContext().getString(R.string.view_profile), viewProfilePendingIntent)
                .addAction(android.R.drawable.ic_menu_call, AppController.getInstance().getContext().getApplicationContext().getString(R.string.talk_now), talkNowPendingIntent)
                .setDeleteIntent(dismissPendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setPriority(5)
                .setContentIntent(viewProfilePendingIntent);

        // Posting under an id already in use replaces that notification instead of adding a second
        // one.
        getNotificationManager().notify(id, notificationBuilder.build());
    }

    private void showNotification(int id) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppController.getInstance().getContext().getApplicationContext());

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setColor(ContextCompat.getColor(AppController.getInstance().getContext().getApplicationContext(), R.color.app_grey_brownish))
                .setLargeIcon(BitmapFactory.decodeResource(AppController.getInstance().getContext().getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle(DataProvider.getInstance().getNotifications().get(id).getTitle())
                .setContentText(DataProvider.getInstance().getNotifications().get(id).getContent())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setPriority(5);

        // Building the style on the builder attaches it, so the build call below includes the
        // expanded title and text; this must come before build.
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(notificationBuilder);
        style.setBigContentTitle(DataProvider.getInstance().getNotifications().get(id).getTitle());
        style.bigText(DataProvider.getInstance().getNotifications().get(id).getContent());

        getNotificationManager().notify(id, notificationBuilder.build());
    }

    /**
     * Uses the caller's id and stores no record; reusing an id replaces the earlier missed-call
     * notification.
     */
    public void showMissedCallNotification(int notificationId, String title, String content) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(AppController.getInstance().getContext().getApplicationContext());

        notificationBuilder.setSmallIcon(getMissedCallNotificationIcon())
                .setColor(ContextCompat.getColor(AppController.getInstance().getContext().getApplicationContext(), R.color.app_grey_brownish))
                .setLargeIcon(BitmapFactory.decodeResource(AppController.getInstance().getContext().getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setPriority(5);

        getNotificationManager().notify(notificationId, notificationBuilder.build());
    }

    private int getNotificationIcon() {

        // From Lollipop (API 21) onward a dedicated drawable is used; older versions fall back to
        // the launcher icon.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification_small : R.mipmap.ic_launcher;
    }

    private int getMissedCallNotificationIcon() {

        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Uses the platform call drawable on Lollipop and later, and the launcher icon on older
        // versions.
        return useWhiteIcon ? android.R.drawable.ic_menu_call : R.mipmap.ic_launcher;
    }

    /**
     * Eagerly created single holder of the counter, shared by every caller in the process.
     */
    static class GenerateUniqueInteger {

        private static GenerateUniqueInteger mUniqueInt = new GenerateUniqueInteger();
        private AtomicInteger seq;

        private GenerateUniqueInteger()
        {
            seq = new AtomicInteger(0);
        }

        public int getValue()
        {
            // Returns 1 on the first call, then 2, 3 and so on; the atomic increment gives
            // concurrent callers distinct values, and the count starts again at 1 in a new process
            // because it is never persisted.
            return seq.incrementAndGet();
        }

        public static GenerateUniqueInteger getInstance()
        {
            return mUniqueInt;
        }
    }

    private int getNotificationId() {

        return GenerateUniqueInteger.getInstance().getValue();
    }

}
