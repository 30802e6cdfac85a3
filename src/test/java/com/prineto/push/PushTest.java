package com.prineto.push;

import static com.prineto.start.Phone.fillIn;
import static com.prineto.start.Phone.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.login.LoginManager;
import com.prineto.R;
import com.prineto.activities.OutgoingCallActivity;
import com.prineto.broadcastlisteners.AppBootReceiver;
import com.prineto.controllers.AppController;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;
import com.prineto.pushnotification.InstanceIDService;
import com.prineto.pushnotification.MessagingService;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.start.AppStart;
import com.prineto.start.Phone;
import com.prineto.utils.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Device UUID of the phone under test; the device-switch test signs the same account in from
     * "device-2" to produce a mismatch against it.
     */
    private static final String DEVICE = "device-push-1";
    /**
     * Set by signUpToDashboard; deliver and the waits use it, so they only work after a sign-up.
     */
    private AppStart app;

    @Before
    public void setUp() throws Exception {
        // One backend serves all tests; reset empties its data so each test's sign-up yields user
        // ID 1, which the hard-coded "1" parameters depend on.
        BackendServer.startOnce();
        BackendServer.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys every activity and service of this test and cancels requests still under way,
        // so nothing reaches the next test's main looper.
        AppStart.closeAll();
        // LoginManager is a process-wide singleton; logging out keeps one test's login state out
        // of the next.
        LoginManager.getInstance().logOut();
        // Drops the listener the video test installs, so later players are not added to a list of
        // a finished test.
        ShadowMediaPlayer.setCreateListener(null);
    }

    @Test
    public void afterServerLoginThePushTokenIsSentAndTopicsSubscribed() throws Exception {
        signUpToDashboard("me@push.example");
        Application context = RuntimeEnvironment.getApplication();
        // The token is read once here; the wait then polls the backend until user 1's profile
        // holds that same value, so a null token fails after five seconds.
        String token = context.getSharedPreferences("firebase", Context.MODE_PRIVATE).getString("token", null);
        assertTrue(app.runUntil(() -> token != null && token.equals(post("findUserByID", "paramMyUserID", "1",
                "paramSearchUserID", "1").optJSONArray("userProfile").optJSONObject(0).optString("pushNotificationToken")), 5000));
        // The new token also went to the app's token service, which keeps it in the user data.
        assertTrue(app.services.containsKey(InstanceIDService.class.getName()));
        assertEquals(token, DataProvider.getInstance().getUserAccount().getPushNotificationToken());
        // The app keeps its subscribed topics as a string set in the same "firebase" preferences,
        // compared here as an unordered set.
        Set<String> topics = context.getSharedPreferences("firebase", Context.MODE_PRIVATE).getStringSet("topics", null);
        assertEquals(Set.of("prinetoNews", "prinetoAndroid"), topics);
    }

    @Test
    public void friendInvitationBecomesANotificationWhoseTalkNowInvitesTheAdmirerBack() throws Exception {
        signUpToDashboard("me@push.example");
        admiredBy(otherUser("ann@push.example", "Ann"));
        // Logging Ann (user 2) out with the switch-device flag leaves her offline, which makes
        // talk now send an invitation back instead of calling.
        post("logout", "paramUserID", "2", "paramLogoutSwitchDevice", "Yes");
        // The first push recorded for receiver 1, the friend invitation admiredBy sent, goes to
        // the app as the system would deliver it.
        deliver(BackendServer.pushNotifications(1).get(0));
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Prineto", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TEXT));
        // Action 0 is view profile and action 1 is talk now; the other tests rely on this order.
        assertEquals(app.current().getString(R.string.view_profile), notification.actions[0].title);
        assertEquals(app.current().getString(R.string.talk_now), notification.actions[1].title);
        notification.actions[1].actionIntent.send();
        // Ann is offline: talking now with the selected admirer sends her an invitation back.
        assertTrue(app.describe(), app.runUntil(() -> BackendServer.pushNotifications(2).size() == 1, 10000));
        // Page 3 of the dashboard pager is the admirers page, as the test names and the video
        // test's swipe show.
        assertEquals(3, AppController.getInstance().getViewPager().getCurrentItem());
        // Handling the action also cancels the notification.
        assertEquals(0, notifications.size());
    }

    @Test
    public void viewProfileTakenBeforeTheDashboardIsShownOpensTheAdmirersPageOnceTheDashboardIs() throws Exception {
        signUpToDashboard("me@push.example", () -> {
            admiredBy(otherUser("ann@push.example", "Ann"));
            // Delivered while the intro guide still shows, so the tap below comes before the
            // dashboard exists.
            deliver(BackendServer.pushNotifications(1).get(0));
            // Still on the intro guide, the user taps the notification's view profile.
            notification("Ann").actions[0].actionIntent.send();
            // Gives the tap's work half a second on the looper before the guide is skipped.
            app.run(500);
            return null;
        });
        // The deferred view profile must both select the admirers page and consume the stored
        // notification.
        assertTrue(app.runUntil(() -> AppController.getInstance().getViewPager().getCurrentItem() == 3
                && DataProvider.getInstance().getNotifications().size() == 0, 5000));
    }

    @Test
    public void talkNowIsDroppedWhenTheUserLeavesTheAdmirersOrTheyCannotBeFetched() throws Exception {
        signUpToDashboard("me@push.example");
        admiredBy(otherUser("ann@push.example", "Ann"));
        deliver(BackendServer.pushNotifications(1).get(0));
        // Talk now calls Ann shortly after the admirers show her; the user swipes on to contacts first.
        notification("Ann").actions[1].actionIntent.send();
        // An empty notification list shows that talk now took the notification; its call is still
        // pending.
        assertTrue(app.runUntil(() -> DataProvider.getInstance().getNotifications().size() == 0, 5000));
        // Leaving the admirers page, here to page 2 and then page 1, must cancel the pending call.
        AppController.getInstance().getViewPager().setCurrentItem(2);
        AppController.getInstance().getViewPager().setCurrentItem(1);
        // Three seconds leave any pending call time to open OutgoingCallActivity if it was not
        // dropped.
        app.run(3000);
        assertFalse(app.current() instanceof OutgoingCallActivity);
        // Bob's talk now, while the admirers can't be fetched, calls nobody, nor once they can be again.
        admiredBy(otherUser("bob@push.example", "Bob"));
        deliver(BackendServer.pushNotifications(1).get(1));
        // While this endpoint answers 500, the admirers list cannot be fetched for Bob's talk now.
        BackendServer.failing("findUserContacts", 500);
        notification("Bob").actions[1].actionIntent.send();
        app.run(3000);
        // Zero lets findUserContacts answer normally again.
        BackendServer.failing("findUserContacts", 0);
        // Backgrounding and foregrounding the shown activity makes the app fetch again with a
        // working backend; the dropped talk now must not come back.
        ActivityController<? extends Activity> launcher = app.activities.get(app.activities.size() - 1);
        launcher.pause().stop();
        launcher.start().resume();
        app.run(5000);
        assertFalse(app.current() instanceof OutgoingCallActivity);
    }

    @Test
    public void whenTheAppWasSwipedAwayViewProfileStartsItOnTheAdmirerAndDismissForgetsANotification() throws Exception {
        signUpToDashboard("me@push.example");
        admiredBy(otherUser("ann@push.example", "Ann"));
        admiredBy(otherUser("bob@push.example", "Bob"));
        // The user swipes the app away: its activity goes, the system tells the sticky service.
        app.activities.remove(0).pause().stop().destroy();
        ((AgoraServiceWrapper) app.services.get(AgoraServiceWrapper.class.getName()).get()).onTaskRemoved(null);
        // Lets the service react before any push arrives.
        app.run(500);
        deliver(BackendServer.pushNotifications(1).get(0));
        deliver(BackendServer.pushNotifications(1).get(1));
        // With no activity, both deliveries are still kept in DataProvider.
        assertEquals(2, DataProvider.getInstance().getNotifications().size());
        // The delete intent is what swiping one notification away sends; it must remove only Ann's
        // entry.
        notification("Ann").deleteIntent.send();
        app.run(200);
        assertEquals(1, DataProvider.getInstance().getNotifications().size());
        notification("Bob").actions[0].actionIntent.send();
        // View profile has to start the app from scratch, so the wait covers a new activity, the
        // dashboard and consuming Bob's notification.
        assertTrue(app.runUntil(() -> !app.activities.isEmpty() && app.fragments().contains("DashboardFragment")
                && DataProvider.getInstance().getNotifications().size() == 0, 15000));
        assertEquals(3, AppController.getInstance().getViewPager().getCurrentItem());
        // View profile, unlike talk now, sends nothing to Bob, user 3.
        assertTrue(BackendServer.pushNotifications(3).isEmpty());
    }

    @Test
    public void resumingAndPausingTheAppSendsThePresenceOthersSee() throws Exception {
        signUpToDashboard("me@push.example");
        // Presence as user 2 sees it: online once the dashboard shows.
        assertTrue(app.runUntil(() -> presence().equals("onlineStatusTypeOnline"), 3000));
        app.activities.get(0).pause();
        // Pausing the only activity should turn the presence offline within six seconds.
        assertTrue(app.runUntil(() -> presence().equals("onlineStatusTypeOffline"), 6000));
        app.activities.get(0).resume();
        assertTrue(app.runUntil(() -> presence().equals("onlineStatusTypeOnline"), 3000));
        // A fix after the pause and resume still reaches the presence data.
        fix(-1.2921, 36.8219);
        // Robolectric alarms never fire by themselves, so the next alarm's PendingIntent is sent
        // by hand to trigger the presence update.
        shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation.send();
        assertTrue(app.runUntil(() -> activity().optDouble("latitude") == -1.2921 && activity().optDouble("longitude") == 36.8219, 3000));
    }

    @Test
    public void afterAnotherDeviceTookTheAccountThePresenceUpdateStopsTheAlarmAndTheCommunicationService() throws Exception {
        signUpToDashboard("me@push.example");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // Sign-up schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The other phone's app: told of the mismatch, it logs out (switch device) and signs in again.
        post("logout", "paramUserID", "1", "paramLogoutSwitchDevice", "Yes");
        post("login3", "paramEmail", "me@push.example", "paramPassword", "secret-pass", "paramUuid", "device-2",
                "paramLoginType", "loginTypePrineto", "paramAppType", "appTypeAndroid");
        // The pause makes the app send presence, which meets the mismatch.
        app.activities.get(0).pause();
        // AppStart drops a service from its map when the app stops it, so its absence shows the
        // communication service stopped.
        assertTrue(app.runUntil(() -> !app.services.containsKey(AgoraServiceWrapper.class.getName()), 6000));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The Boolean from getValue is boxed and compared with true, so a missing flag fails
        // through the default false.
        assertEquals(true, SettingsController.getInstance(app.current()).getValue("is_uuid_mismatched", false));
    }

    @Test
    public void theAlarmSendsThePresenceWithThePlatformsLocationAndIsSetAgainAfterAReboot() throws Exception {
        signUpToDashboard("me@push.example");
        fix(48.2, 16.37);
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager alarms = shadowOf(alarmManager);
        alarms.getNextScheduledAlarm().operation.send();
        assertTrue(app.runUntil(() -> activity().optDouble("latitude") == 48.2 && activity().optDouble("longitude") == 16.37, 3000));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A reboot forgets alarms; the enabled boot receiver gets BOOT_COMPLETED and sets it again.
        alarmManager.cancel(alarms.getNextScheduledAlarm().operation);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Application context = RuntimeEnvironment.getApplication();
        // The boot receiver must be enabled, or BOOT_COMPLETED would not reach it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, AppBootReceiver.class)));
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is delivered on the main looper, so it runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theUploadedProfileVideoIsCachedAndThenPlaysFromTheLocalFile() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The user's video, uploaded to the media bucket and saved on the profile.
        File uploaded = new File(context.getFilesDir(), "s3/example-media/1.mp4");
        uploaded.getParentFile().mkdirs();
        // 100000 zero bytes; the length check after caching shows the whole file was copied.
        Files.write(uploaded.toPath(), new byte[100000]);
        String url = Constants.App.SERVER_MEDIA_URL + "1.mp4";
        File cached = new File(context.getExternalCacheDir(), "video-cache/1.mp4");
        // ShadowMediaPlayer plays only sources given media info; each gets 3000 ms duration and no
        // preparation delay, so both the remote URL and the cached file can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(cached).toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The video is set on the profile before the dashboard loads, so the find-friends list
        // shows it at once.
        signUpToDashboard("me@push.example", () -> post("updateUser", "paramUserID", "1",
                "paramMediaUrlVideo", "1.mp4", "paramMediaType", "mediaTypeVideo"));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of every MediaPlayer made from here on; tearDown clears the
        // listener.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // The find-friends list shows the user's own video on top, which caches it.
        assertTrue(app.runUntil(cached::isFile, 10000));
        assertEquals(100000, cached.length());
        // The user swipes to the admirers page and back: the video plays again, now from the file.
        AppController.getInstance().getViewPager().setCurrentItem(3);
        app.run(1000);
        AppController.getInstance().getViewPager().setCurrentItem(2);
        // The newest player must have the cached file as its source, not the remote URL.
        assertTrue(app.runUntil(() -> !players.isEmpty() && DataSource.toDataSource(Uri.fromFile(cached).toString())
                .equals(players.get(players.size() - 1).getDataSource()), 5000));
    }

    /** A location fix of the platform's GPS. */
    private static void fix(double latitude, double longitude) {
        // A GPS-provider fix stamped with the current time at the given coordinates.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // The shadow passes the fix to the app as the platform's location manager would.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
    }

    /** The user's presence as another user's app reads it. */
    private static String presence() {
        // Reads the profile as user 2 does and returns its onlineStatusType, or an empty string if
        // the field is missing.
        return post("findUserByID", "paramMyUserID", "2", "paramSearchUserID", "1").optJSONArray("userProfile")
                .optJSONObject(0).optString("onlineStatusType");
    }

    /** The user's activity as the backend keeps it (an update that changes nothing answers it). */
    private static JSONObject activity() {
        // Returns the first entry of the userActivity array.
        return post("updateUserActivity", "paramUserID", "1").optJSONArray("userActivity").optJSONObject(0);
    }

    /**
     * Returns the first shown notification whose text is the given first name, which admiredBy
     * puts there; no match fails the test with that name.
     */
    private static Notification notification(String text) {
        for (Notification notification : shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (text.equals(notification.extras.getString(Notification.EXTRA_TEXT))) {
                return notification;
            }
        }
        throw new AssertionError("no notification " + text);
    }

    /** Another user, made as that user's phone would: signed up, through the wizard and active. */
    private static String otherUser(String email, String firstName) {
        // login3 with a new email creates the account; a UUID built from the email keeps each
        // user's device distinct.
        String id = post("login3", "paramEmail", email, "paramPassword", "other-pass", "paramUuid", "device-" + email,
                "paramLoginType", "loginTypePrineto", "paramAppType", "appTypeAndroid")
                .optJSONArray("userAccount").optJSONObject(0).optString("userID");
        // The same active profile the wizard would leave, so the backend treats this user like a
        // finished sign-up.
        post("updateUser", "paramUserID", id, "paramFirstName", firstName, "paramDateOfBirth", "1992-02-02",
                "paramGenderType", "genderTypeFemale", "paramLookingForGenderType", "genderTypeNone",
                "paramAgeMin", "18", "paramAgeMax", "100", "paramAccountStatusType", "accountStatusTypeActive");
        // Gives the account a push token, as a signed-in phone would have.
        post("updateUserAccount", "paramUserID", id, "paramPushNotificationsToken", "token-" + email);
        return id;
    }

    /** The other user's "let's talk" on the user under test, as FindFriendsFragment sends it. */
    private static void admiredBy(String id) {
        // Records the other user as an admirer of user 1.
        post("setUserContact", "paramUserID", "1", "paramContactID", id, "paramContactType", "contactTypeAdmirer");
        // The push content is the sender's first name read back from the backend, which becomes
        // the notification text that notification() matches.
        post("sendPushNotification", "paramNotificationType", "notificationTypeFriendInvitation",
                "paramNotificationTitle", "Prineto", "paramNotificationContent",
                post("findUserByID", "paramMyUserID", id, "paramSearchUserID", id).optJSONArray("userProfile")
                        .optJSONObject(0).optString("firstName"),
                "paramSenderID", id, "paramReceiverID", "1", "paramAppType", "appTypeAndroid");
    }

    /** Delivers a push's data to the app's messaging service, as the system does. */
    private void deliver(Map<String, String> data) {
        // Each data pair becomes a string extra of a start intent for MessagingService;
        // app.startService creates the service on the first call and hands it every start.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessagingService.class);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        app.startService(intent);
        // A short run lets the service's posted work, such as showing the notification, happen.
        app.run(100);
    }

    /** Signs up through the login and sign-up screens, then skips the intro guide to the dashboard. */
    private void signUpToDashboard(String email) throws Exception {
        // Without a callback, the guide is skipped right after the profile is set.
        signUpToDashboard(email, () -> null);
    }

    private void signUpToDashboard(String email, Callable<?> beforeDashboard) throws Exception {
        // A fresh launch clears the app's singletons but keeps what it saved in preferences.
        app = Phone.launch(DEVICE);
        assertTrue(app.describe(), app.runUntil(() -> app.fragments().contains("LoginFragment"), 5000));
        app.current().findViewById(R.id.btn_personal_login).performClick();
        assertTrue(app.describe(), app.runUntil(() -> app.fragments().contains("SignUpFragment"), 3000));
        fillIn(app, email, "secret-pass");
        app.current().findViewById(R.id.sign_up_text_view).performClick();
        assertTrue(app.describe(), app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 8000));
        // The profile wizard (tested elsewhere) would leave the account active with preferences.
        post("updateUser", "paramUserID", "1", "paramFirstName", "Me", "paramDateOfBirth", "1990-01-01",
                "paramGenderType", "genderTypeMale", "paramLookingForGenderType", "genderTypeNone",
                "paramAgeMin", "18", "paramAgeMax", "100", "paramAccountStatusType", "accountStatusTypeActive");
        // Runs while the intro guide is shown, for steps that must happen before the dashboard
        // exists.
        beforeDashboard.call();
        app.current().findViewById(R.id.tv_intro_guide_skip).performClick();
        assertTrue(app.describe(), app.runUntil(() -> app.fragments().contains("DashboardFragment"), 8000));
        // Every helper and test posts as user "1", so the sign-up must have produced that ID.
        assertEquals(1L, DataProvider.getInstance().getUserAccount().getUserID());
    }
}
