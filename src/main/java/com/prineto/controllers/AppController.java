/*
 * An Android Application subclass that serves as a process-wide hub, reached through the static
 * getInstance once onCreate has run. At startup it installs a crash logger, the default font and a
 * main-thread Handler. It drives Facebook, personal and server login and logout, storing flags in
 * SettingsController and user data in DataProvider, and reports each outcome as a MessageEvent
 * that the Handler delivers to registered EventListeners. Notification handling depends on
 * getAppState: it restarts or fronts the app, then polls each second until the dashboard ViewPager
 * and the notification listener are registered. Presence updates follow a similar path: stored
 * lifecycle flags set the online status, which is saved and sent to the server, and the reply can
 * stop the alarm and the Agora service.
 */
package com.prineto.controllers;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.prineto.BuildConfig;
import com.prineto.Events.EventListener;
import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.activities.LauncherActivity;
import com.prineto.adapters.DashboardSectionPagerAdapter;
import com.prineto.broadcastlisteners.AppAlarmReceiver;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.UserAccount;
import com.prineto.dataproviders.UserActivity;
import com.prineto.dataproviders.UserPreferences;
import com.prineto.dataproviders.UserProfile;
import com.prineto.enums.AppState;
import com.prineto.enums.PagerTitle;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.services.CacheStarterService;
import com.prineto.toro.Toro;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;
import com.sjl.foreground.Foreground;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Every instance method that uses mInstance, mHandler or getContext assumes onCreate has already
 * run; before that getInstance returns null.
 */
public class AppController extends Application {

    private final String TAG = AppController.class.getSimpleName();

    /**
     * Assigned in onCreate and never cleared, so it stays null only until the framework creates
     * the Application.
     */
    private static AppController mInstance = null;

    /**
     * Registered by whichever screen builds the dashboard; it stays null until then, and
     * notifyDashboardPagerDataSetChanged dereferences it without a check.
     */
    private DashboardSectionPagerAdapter mDashboardSectionPagerAdapter;
    /**
     * Notification routing polls this field until it is non-null, and setViewPagerItem throws
     * while it is null.
     */
    private ViewPager mViewPager;

    /**
     * Created on the main thread in onCreate, so every Runnable posted here runs on the main
     * thread. The retry loops, the delayed presence update and all event dispatch share this
     * Handler.
     */
    private Handler mHandler = null;
    /**
     * Guarded by synchronizing on the list itself in add, remove and dispatch. ArrayList allows
     * duplicates, so a listener added twice is called twice for each event.
     */
    private ArrayList<EventListener> mAppEventListeners = new ArrayList<EventListener>();
    /**
     * Only the most recently fired event is kept here. Each dispatch Runnable captures its own
     * final parameter, so overwriting this field does not change events that are already queued.
     */
    private MessageEvent mMessageEvent = null;

    /**
     * A single slot rather than a list: adding a listener replaces the previous one.
     */
    private OnNotificationReceivedListener mNotificationReceivedListener = null;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Assigned before anything else so that the crash handler below, and any code reached
            // from the later init calls, can already use getInstance.
            mInstance = this;
            // Starts activity lifecycle tracking, which getAppState needs for its foreground and
            // background checks.
            Foreground.init(this);

            // Log uncaught exceptions and append them to a file in the app's external files dir,
            // then hand them on to the previous handler, which ends the process
            final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    if (BuildConfig.REPORT_CRASH) {
                    }
                    String exceptionMessage = "Exception-Catches\n";
                    exceptionMessage += "[Timestamp-UTC = " + Helpers.getUTCTimestamp() + "]\n";
                    // The user id comes from DataProvider at crash time, so the report shows
                    // whichever account was loaded when the exception happened.
                    exceptionMessage += "[UserId = " + DataProvider.getInstance().getUserAccount().getUserID() + "]\n";
                    exceptionMessage += "[AppType = " + Constants.App.APP_TYPE_ANDROID + "]\n";
                    exceptionMessage += "[Thread = " + t + "]\n";
                    exceptionMessage += "[Exception = " + e.getMessage() + "]\n";
                    // With an empty trace the null marker is written and then an empty BEGIN/END
                    // block follows. With two frames the block holds lines "[0] = ..." and "[1] =
                    // ...".
                    if (e.getStackTrace().length == 0) {
                        exceptionMessage += "[StackTrace = null]";
                    }
                    exceptionMessage += "[StackTrace BEGIN\n";
                    for (int i = 0; i < e.getStackTrace().length; i++) {
                        exceptionMessage += "[" + i + "] = " + e.getStackTrace()[i] + "\n";
                    }
                    exceptionMessage += "StackTrace END]";
                    Helpers.log(Log.ERROR, TAG, exceptionMessage);
                    // The report is appended to one file under the app's external files directory,
                    // so repeated crashes build up in that same file.
                    Helpers.writeFile(AppController.getInstance().getContext().getExternalFilesDir(null).getAbsolutePath() + "/prineto-app-logs.txt", exceptionMessage);
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(t, e);
                    }
                }
            });

            // Application wide Calligraphy
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/chalkDuster.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

            Toro.init(this);

            // Created last inside the try. If an earlier init step throws, the catch below
            // swallows the exception and mHandler stays null until fireAppEvent creates one
            // lazily.
            mHandler = new Handler();
        } catch (Exception e) {
            // Startup errors are printed and not rethrown, so the Application still finishes
            // creating even if an init step fails.
            e.printStackTrace();
        }
    }

    public DashboardSectionPagerAdapter getDashboardSectionPagerAdapter() {
        return mDashboardSectionPagerAdapter;
    }

    public void setDashboardSectionPagerAdapter(DashboardSectionPagerAdapter dashboardSectionPagerAdapter) {
        this.mDashboardSectionPagerAdapter = dashboardSectionPagerAdapter;
    }

    /**
     * Requires setDashboardSectionPagerAdapter to have been called first; with no adapter
     * registered this throws NullPointerException.
     */
    public void notifyDashboardPagerDataSetChanged() {
        mDashboardSectionPagerAdapter.notifyDataSetChanged();
    }

    public void setViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * The order matters. The Facebook session and the local flag are cleared, and the launcher is
     * shown, before the server request is sent. The server's answer arrives later, either as
     * NAVIGATE_TO_SPLASH_SCREEN or as an ERROR event. Passing true asks the server to deactivate
     * the account.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
        logoutPersonalAccount();
        serverLogout(true);
    }

    public boolean isLoggedInPersonalAccount() {
        // A missing key reads as false, so a fresh install counts as not logged in.
        return (boolean) SettingsController.getInstance(getApplicationContext()).getValue("is_personal_logged_in", false);
    }

    public void logoutPersonalAccount() {
        SettingsController.getInstance(getApplicationContext()).setValue("is_personal_logged_in", false);
        // The Agora logout is skipped when no service wrapper instance exists, for example when
        // the service was never started.
        if (AgoraServiceWrapper.getInstance() != null)
            AgoraServiceWrapper.getInstance().logout();

        Intent myIntent = new Intent(getContext(), LauncherActivity.class);
        // NEW_TASK is needed because the activity is started from the Application context rather
        // than from an Activity. CLEAR_TASK removes the existing back stack, so Back cannot return
        // to a logged-in screen.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
    }

    /**
     * Clears the stored login flag, credentials and login type without navigating and without
     * calling the server. Once the username is empty, launchCommunicationSDK fires an error event
     * instead of logging in.
     */
    public void disconnectFromPersonalAccount() {
        SettingsController.getInstance(getApplicationContext()).setValue("is_personal_logged_in", false);
        SettingsController.getInstance(getApplicationContext()).setValue("username", "");
        SettingsController.getInstance(getApplicationContext()).setValue("password", "");
        SettingsController.getInstance(getApplicationContext()).setValue("LOGIN_TYPE", "");
    }

    public boolean isFacebookLoggedIn() {
        // Only checks that a current token exists; an expired token still counts as logged in
        // here.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return (accessToken != null);
    }

    /**
     * Ends the local Facebook session only; the app's granted permissions stay in place on
     * Facebook.
     */
    public void facebookLogout() {
        LoginManager.getInstance().logOut();
        Intent myIntent = new Intent(getContext(), LauncherActivity.class);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myIntent);
    }

    public void disconnectFromFacebook() {
        if (AccessToken.getCurrentAccessToken() != null) {
            // A Graph API DELETE on the user's permissions revokes the app's grants. The callback
            // logs out and navigates whether or not that request succeeded. When no token is
            // present, nothing at all happens.
            new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/permissions/", null, HttpMethod.DELETE, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    LoginManager.getInstance().logOut();
                    Intent myIntent = new Intent(getContext(), LauncherActivity.class);
                    myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(myIntent);
                }
            }).executeAsync();
        }
    }

    /**
     * Credentials that were never stored are passed on as null. The login type defaults to the
     * PRINETO lookup value.
     */
    public void serverLogin() {
        try {
            String username = (String) SettingsController.getInstance(getApplicationContext()).getValue("username", null);
            String password = (String) SettingsController.getInstance(getApplicationContext()).getValue("password", null);
            String loginType = (String) SettingsController.getInstance(getApplicationContext()).getValue("LOGIN_TYPE", Lookup.LoginType.PRINETO.getValue());
            // The reply arrives asynchronously. A network error becomes an ERROR event, and a
            // parsable body goes to parseServerLoginResponse. A body that is not a JSON object is
            // only logged, so listeners get no event in that case.
            RestMethods.login3(AppController.this, username, password, loginType, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                    mMessageEvent = new MessageEvent(EventType.ERROR, "Server login|Error: " + message);
                    fireAppEvent(mMessageEvent);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                    try {
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        parseServerLoginResponse(jsonResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "[serverLogin|Exception] > " + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * Copies the first element of each of the four arrays into DataProvider, saves once, stores
     * the account status and then picks the next screen from that status. ACTIVE fires
     * SERVER_LOGGED_IN. SPECTATOR and UNVERIFIED branch on whether preferences exist,
     * UUID_MISMATCHED starts a server logout, and any other status fires nothing. A null response
     * is ignored without any event.
     */
    private void parseServerLoginResponse(JSONObject response) {
        if (response != null) {
            Helpers.log(Log.ERROR, TAG, "[parseServerLoginResponse] > " + response.toString());
            try {
                // If "status" is missing, getBoolean throws and the catch at the bottom fires the
                // generic ERROR event.
                boolean status = response.getBoolean("status");
                if (status) {
                    if (!response.isNull("userAccount")) {
                        // Only the first element is read; any further entries in the array are
                        // ignored.
                        JSONArray jArray = response.getJSONArray("userAccount");
                        if (jArray != null && jArray.length() > 0) {
                            DataProvider.getInstance().setUserAccount(Helpers.fromJsonToObject(jArray.get(0).toString(), UserAccount.class));
                        }
                    }

                    if (!response.isNull("userProfile")) {
                        JSONArray jArray = response.getJSONArray("userProfile");
                        if (jArray != null && jArray.length() > 0) {
                            DataProvider.getInstance().setUserProfile(Helpers.fromJsonToObject(jArray.get(0).toString(), UserProfile.class));
                        }
                    }

                    if (!response.isNull("userPreferences")) {
                        JSONArray jArray = response.getJSONArray("userPreferences");
                        if (jArray != null && jArray.length() > 0) {
                            DataProvider.getInstance().setUserPreferences(Helpers.fromJsonToObject(jArray.get(0).toString(), UserPreferences.class));
                        } else {
                            // A user id of 0 marks "no preferences stored", which the SPECTATOR
                            // and UNVERIFIED branches test below. For example, a SPECTATOR whose
                            // userPreferences array is empty gets NAVIGATE_TO_SETTINGS.
                            DataProvider.getInstance().getUserPreferences().setUserID(0L);
                        }
                    } else {
                        DataProvider.getInstance().getUserPreferences().setUserID(0L);
                    }

                    if (!response.isNull("userActivity")) {
                        JSONArray jArray = response.getJSONArray("userActivity");
                        if (jArray != null && jArray.length() > 0) {
                            DataProvider.getInstance().setUserActivity(Helpers.fromJsonToObject(jArray.get(0).toString(), UserActivity.class));
                        }
                    }

                    // Saved once after all four objects are set, so the stored snapshot reflects
                    // this whole response.
                    DataProvider.getInstance().save();
                    Helpers.log(Log.ERROR, TAG, "[UserPreferences Object] > " + DataProvider.getInstance().getUserPreferences());

                    Helpers.log(Log.ERROR, TAG, "[Account = " + DataProvider.getInstance().getUserAccount().getAccountStatusType() + "]");
                    // This stored value is the "old" status that validateUserAccountStatus later
                    // compares against, to notice a change into UNVERIFIED.
                    SettingsController.getInstance(getApplicationContext()).setValue("account_status", DataProvider.getInstance().getUserAccount().getAccountStatusType());
                    if (Lookup.AccountStatus.ACTIVE.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
                        mMessageEvent = new MessageEvent(EventType.SERVER_LOGGED_IN, "Server Login Success");
                        fireAppEvent(mMessageEvent);
                    } else if (Lookup.AccountStatus.SPECTATOR.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
                        if (DataProvider.getInstance().getUserPreferences().getUserID() == 0) {
                            mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_SETTINGS);
                            fireAppEvent(mMessageEvent);
                        } else {
                            mMessageEvent = new MessageEvent(EventType.SERVER_LOGGED_IN);
                            fireAppEvent(mMessageEvent);
                        }
                    } else if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
                        if (DataProvider.getInstance().getUserPreferences().getUserID() == 0) {
                            mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_SETTINGS);
                            fireAppEvent(mMessageEvent);
                        } else {
                            // An UNVERIFIED user who already has preferences goes to the profile
                            // screen, not the dashboard.
                            mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_PROFILE);
                            fireAppEvent(mMessageEvent);
                        }
                    } else if (Lookup.AccountStatus.UUID_MISMATCHED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
                        // Logs out without deactivating; a successful server reply then fires
                        // NAVIGATE_TO_SPLASH_SCREEN from serverLogout.
                        serverLogout(false);
                    }
                } else {
                    // If "description" is missing, getString throws, and the catch below fires the
                    // same ERROR event.
                    String logMessage = "[Login failed] > " + (response.getString("description") == null ? "" : response.getString("description"));
                    Helpers.log(Log.ERROR, TAG, logMessage);
                    mMessageEvent = new MessageEvent(EventType.ERROR, "Server Login failed");
                    fireAppEvent(mMessageEvent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Helpers.log(Log.ERROR, TAG, "parseServerLoginResponse > [JSONException] > " + e.getMessage());
                mMessageEvent = new MessageEvent(EventType.ERROR, "Server Login failed");
                fireAppEvent(mMessageEvent);
            }
        }
    }

    /**
     * A successful reply fires NAVIGATE_TO_SPLASH_SCREEN. A false or missing status, or a network
     * error, fires ERROR. A body that is not JSON is only logged.
     */
    public void serverLogout(boolean isDeactivateAccount) {
        try {
            RestMethods.logout(AppController.this, isDeactivateAccount, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                    mMessageEvent = new MessageEvent(EventType.ERROR, "Server logout failed: " + message);
                    fireAppEvent(mMessageEvent);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());
                    try {
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        if (jsonResponse != null) {
                            try {
                                boolean status = jsonResponse.getBoolean("status");
                                if (status) {
                                    mMessageEvent = new MessageEvent(EventType.NAVIGATE_TO_SPLASH_SCREEN);
                                    fireAppEvent(mMessageEvent);
                                } else {
                                    String logMessage = "[Logout failed] > " + (jsonResponse.getString("description") == null ? "" : jsonResponse.getString("description"));
                                    Helpers.log(Log.ERROR, TAG, logMessage);
                                    mMessageEvent = new MessageEvent(EventType.ERROR, "Server logout failed");
                                    fireAppEvent(mMessageEvent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helpers.log(Log.ERROR, TAG, "serverLogout > [JSONException] > " + e.getMessage());
                                mMessageEvent = new MessageEvent(EventType.ERROR, "Server logout failed");
                                fireAppEvent(mMessageEvent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "[serverLogout|Exception] > " + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    /**
     * Re-enters itself every 100 ms with the same flag, with no cap on attempts, until
     * isServiceRunning sees the service. For instance, a service that becomes visible after 250 ms
     * gets about three re-checks. Relies on mHandler having been created in onCreate.
     */
    public void launchCommunicationSDK(final boolean isServerLoginRequired) {
        Helpers.log(Log.ERROR, TAG, "[launchCommunicationSDK]");
        try {
            // Start the Agora service first and retry until it is running
            if (!isServiceRunning(AgoraServiceWrapper.class)) {
                startService(AgoraServiceWrapper.class);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchCommunicationSDK(isServerLoginRequired);
                    }
                }, 100);
            } else {
                String username = (String) SettingsController.getInstance(getContext()).getValue("username", null);
                if (username != null && username.length() > 0) {
                    // The wrapper reports login state as an int, and 0 is taken to mean not logged
                    // in, so an existing session is not logged in again.
                    if (AgoraServiceWrapper.getInstance().isLoggedIn() == 0) {
                        AgoraServiceWrapper.getInstance().login(username);
                    }

                    // Login to server...
                    if (isServerLoginRequired) {
                        // Server login runs only after the Agora login has been requested, and
                        // only when the caller asks for it.
                        serverLogin();
                    }
                } else {
                    mMessageEvent = new MessageEvent(EventType.ERROR, "username must a unique value.");
                    fireAppEvent(mMessageEvent);
                }
            }
        } catch (Exception ex) {
            Helpers.log(Log.ERROR, TAG, "[launchCommunicationSDK: Exception] > " + ex.getMessage());
            // Any exception from the steps above reaches listeners as an ERROR event carrying its
            // message.
            mMessageEvent = new MessageEvent(EventType.ERROR, ex.getMessage());
            fireAppEvent(mMessageEvent);
        }
    }

    public Context getContext() {
        // This is the application context, not an Activity, so activities started from it need
        // FLAG_ACTIVITY_NEW_TASK.
        return getApplicationContext();
    }

    public String packageName() {
        return getInstance().getPackageName();
    }

    /**
     * Returns true only for SUCCESS. For a recoverable error it shows a dialog over the given
     * activity, and the user's choice comes back to that activity's onActivityResult with
     * PLAY_SERVICES_RESOLUTION_REQUEST. Unsupported devices are only logged. Both failure cases
     * return false.
     */
    public boolean checkPlayServices(Activity activity) {
        boolean isSupported = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, Constants.App.PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Helpers.log(Log.ERROR, TAG, "This device is not supported.");
            }
        } else {
            isSupported = true;
        }
        return isSupported;
    }

    /**
     * Hands the media details to CacheStarterService as extras; these key strings must match the
     * ones the service reads.
     */
    public void setMediaForCache(int userId, String serverMediaUri, String serverMediaLastUpdatedTimestamp) {
        Intent intent = new Intent(this, CacheStarterService.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("media_uri", serverMediaUri);
        intent.putExtra("last_updated_on_date_time", serverMediaLastUpdatedTimestamp);
        startService(intent);
    }

    public void getContactsCount() {
        try {
            RestMethods.getContactsCount(getContext(), new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[getContactsCount|onError] > " + message);
                }

                @Override
                public void onResponse(Object response) {
                    Helpers.log(Log.ERROR, TAG, "[getContactsCount|onResponse] > " + response.toString());
                    try {
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        // Listeners get UPDATE_FOOTER_COUNT 200 ms after the parsed counts have
                        // been stored. The error path only logs, so no event fires on failure.
                        RestMethods.parseContactsCountResponse(jsonResponse);
                        mMessageEvent = new MessageEvent(EventType.UPDATE_FOOTER_COUNT);
                        fireAppEvent(mMessageEvent, 200L);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[getContactsCount|String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "[getContactsCount|Exception] > " + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    public void clearGC() {
        // These calls only request finalization and collection; the runtime may defer them or do
        // less.
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
        Helpers.log(Log.ERROR, TAG, "[Clear-GC]");
    }

    public AppState getAppState() {
        AppState appState = null;
        // When the flag was never written it reads as true, so an unset flag yields KILLED unless
        // the app is in the foreground.
        boolean isKilled = (boolean) SettingsController.getInstance(getContext()).getValue("is_killed", true);
        // Foreground wins regardless of the flag. BACKGROUND also needs the flag to be false. If
        // the app is neither foreground nor background and the flag is false, no branch matches
        // and null is returned.
        if (Foreground.get().isForeground()) {
            Helpers.log(Log.ERROR, TAG, "[App > Foreground]");
            appState = AppState.FOREGROUND;
        } else if (Foreground.get().isBackground() && !Foreground.get().isForeground() && !isKilled) {
            Helpers.log(Log.ERROR, TAG, "[App > Background]");
            appState = AppState.BACKGROUND;
        } else if (isKilled) {
            Helpers.log(Log.ERROR, TAG, "[App > Killed]");
            appState = AppState.KILLED;
        }
        return appState;
    }

    /**
     * Reuses the package's launch intent. When intentData has extras, its action is copied and
     * every extra is re-added as its String form, so an int extra 5 arrives as "5" and receivers
     * must read it with getStringExtra.
     */
    public void restartApp(Intent intentData) {
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (intentData != null && intentData.getExtras() != null) {
            intent.setAction(intentData.getAction());
            for (String key : intentData.getExtras().keySet()) {
                Object value = intentData.getExtras().get(key);
                intent.putExtra(key.toString(), value.toString());
            }
        }
        startActivity(intent);
    }

    public void bringToFrontApp() {
        // Uses the package's launch intent, so the app's launcher activity is what gets started
        // here.
        Intent dialogIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(dialogIntent);
    }

    public void addAppEventListener(EventListener listener) {
        // Recreated here if the list is ever null, so registering always has a list to add to.
        if (mAppEventListeners == null) {
            mAppEventListeners = new ArrayList<EventListener>();
        }
        synchronized (mAppEventListeners) {
            mAppEventListeners.add(listener);
        }
    }

    public void removeAppEventListener(EventListener listener) {
        if (mAppEventListeners != null) {
            // Skipped when the list is empty. remove drops only the first occurrence of a listener
            // that was added more than once.
            if (mAppEventListeners.size() != 0) {
                synchronized (mAppEventListeners) {
                    mAppEventListeners.remove(listener);
                }
            }
        }
    }

    /**
     * Events are queued on the main thread instead of being delivered inline. Listeners run after
     * the caller's current work, in posting order, and each one runs while the list lock is held.
     */
    public synchronized void fireAppEvent(final MessageEvent messageEvent) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mAppEventListeners) {
                    for (EventListener listener : mAppEventListeners) {
                        listener.onMessageEvent(messageEvent);
                    }
                }
            }
        });
    }

    /**
     * Same as the single-argument form, but delivery waits the given number of milliseconds.
     * getContactsCount uses this with 200.
     */
    public synchronized void fireAppEvent(final MessageEvent messageEvent, long afterDelayMillis) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mAppEventListeners) {
                    for (EventListener listener : mAppEventListeners) {
                        listener.onMessageEvent(messageEvent);
                    }
                }
            }
        }, afterDelayMillis);
    }

    /**
     * The Runnable named executeFirst is posted only after every listener has been called, so it
     * runs in a later main-thread message; null skips it.
     */
    public synchronized void fireAppEvent(final MessageEvent messageEvent, final Runnable executeFirst, long afterDelayMillis) {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mAppEventListeners) {
                    for (EventListener listener : mAppEventListeners) {
                        listener.onMessageEvent(messageEvent);
                    }
                }

                if (executeFirst != null) {
                    mHandler.post(executeFirst);
                }
            }
        }, afterDelayMillis);
    }

    /**
     * Callback that receives the notification id taken from settings by performNotificationAction.
     */
    public interface OnNotificationReceivedListener {
        void onNotificationReceived(int notificationId);
    }

    public void removeNotificationReceivedListener() {
        mNotificationReceivedListener = null;
    }

    public void addNotificationReceivedListener(OnNotificationReceivedListener notificationReceivedListener) {
        mNotificationReceivedListener = notificationReceivedListener;
    }

    /**
     * A null state from getAppState falls through to the else branch. The notification action then
     * runs without bringing the app to the front, once the dashboard's ViewPager is registered.
     */
    public void onNotificationDataReceived() {
        AppState appState = getAppState();
        // A killed app is restarted with no extras; this path does not call
        // performNotificationAction.
        if (appState == AppState.KILLED) {
            restartApp(null);
        } else {
            if (appState == AppState.BACKGROUND) {
                bringToFrontApp();
            }
            onNotificationDataReceivedFromLauncher();
        }
    }

    /**
     * Polls every 1000 ms, with no limit, until a ViewPager is registered. For example, a pager
     * registered 2.5 s later is found on the third tick, at about 3 s.
     */
    public void onNotificationDataReceivedFromLauncher() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getViewPager() != null) {
                    performNotificationAction();
                } else {
                    onNotificationDataReceivedFromLauncher();
                }
            }
        }, 1000);
    }

    public void performNotificationAction() {
        // Read and then reset to 0, so the same notification is not handled twice. 0 is also the
        // value when none was stored.
        int notificationId = (int) SettingsController.getInstance(getContext()).getValue("notification_id", 0);
        SettingsController.getInstance(getContext()).setValue("notification_id", 0);
        sendDataToAdmirersScreen(notificationId);
    }

    /**
     * Each retry calls setViewPagerItem again before checking for the listener, so the pager keeps
     * being switched to ADMIRERS until a listener takes the id. Polling every 1000 ms has no
     * limit.
     */
    private void sendDataToAdmirersScreen(final int notificationId) {
        setViewPagerItem(PagerTitle.ADMIRERS.getValue());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mNotificationReceivedListener != null) {
                    mNotificationReceivedListener.onNotificationReceived(notificationId);
                } else {
                    sendDataToAdmirersScreen(notificationId);
                }
            }
        }, 1000);
    }

    /**
     * Throws NullPointerException when no ViewPager is registered, so callers must register one
     * first.
     */
    public void setViewPagerItem(int index) {
        if (getViewPager() != null) {
            getViewPager().setCurrentItem(index);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * The reply decides what happens next. True status clears the mismatch flag, stores the
     * returned activity, saves and re-checks the account status. False status marks a mismatch and
     * stops the alarm and the Agora service. Network errors are only logged.
     */
    private void updateUserActivityToServer() {
        try {
            RestMethods.updateUserActivity2(getContext(), new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                }

                @Override
                public void onResponse(Object response) {
                    // Written before parsing, so any server reply, even one that is not JSON,
                    // counts as the last send time that updateUserPresenceState measures from.
                    SettingsController.getInstance(getContext()).setValue("last_presence_state_to_server_time_millis", System.currentTimeMillis());
                    Helpers.log(Log.ERROR, TAG, "[updateUserActivityToServer|onResponse] > " + response.toString());
                    try {
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        if (jsonResponse != null) {
                            Helpers.log(Log.ERROR, TAG, "[parseRequestUserActivity] > " + response.toString());
                            try {
                                boolean status = jsonResponse.getBoolean("status");
                                if (status) {
                                    Helpers.log(Log.ERROR, TAG, "[User Activity updated success]");
                                    SettingsController.getInstance(getContext()).setValue("is_uuid_mismatched", false);
                                    if (!jsonResponse.isNull("userActivity")) {
                                        JSONArray jArray = jsonResponse.getJSONArray("userActivity");
                                        if (jArray != null && jArray.length() > 0) {
                                            DataProvider.getInstance().setUserActivity(Helpers.fromJsonToObject(jArray.get(0).toString(), UserActivity.class));
                                        }
                                    }
                                    DataProvider.getInstance().save();
                                    // Runs only after DataProvider has the fresh UserActivity,
                                    // since the status it checks comes from that object.
                                    validateUserAccountStatus();
                                } else {
                                    Helpers.log(Log.ERROR, TAG, "[Stop all services because maybe UUID mismatched at server]");
                                    SettingsController.getInstance(getContext()).setValue("is_uuid_mismatched", true);
                                    AppController.getInstance().stopAppAlarm();
                                    AppController.getInstance().stopService(AgoraServiceWrapper.class);
                                    String logMessage = "[Need to Stop services] > " + (jsonResponse.getString("description") == null ? "" : jsonResponse.getString("description"));
                                    Helpers.log(Log.ERROR, TAG, logMessage);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helpers.log(Log.ERROR, TAG, "parseRequestUserActivity > [JSONException] > " + e.getMessage());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "[updateUserActivityToServer|Exception] > " + e.getMessage().toString());
            e.printStackTrace();
        }
    }

    public void updateUserPresenceState(boolean isTriggerAfterDelay) {
        // The elapsed time is only logged here. For example, a send 90,500 ms ago logs 90, and a
        // value never written reads as 0, giving seconds since the epoch.
        long lastSentTime = (long) SettingsController.getInstance(getContext()).getValue("last_presence_state_to_server_time_millis", 0L);
        long differenceInSeconds = (System.currentTimeMillis() - lastSentTime) / 1000;
        Helpers.log(Log.ERROR, TAG, "[LAST_PRESENCE_STATE_TO_SERVER_TIME_DIFFERENCE_SECONDS = " + differenceInSeconds + "]");
        int delay = 0;
        if (isTriggerAfterDelay) {
            delay = 3000;
        }
        // Nothing is scheduled while mHandler is null. Otherwise the flags are read when the
        // Runnable runs, after 0 or 3000 ms, not when this method is called.
        if (mHandler != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Unlike getAppState, an unwritten is_killed flag reads as false here.
                    boolean isKilled = (boolean) SettingsController.getInstance(getContext()).getValue("is_killed", false);
                    boolean isPause = (boolean) SettingsController.getInstance(getContext()).getValue("is_pause", false);
                    boolean isResume = (boolean) SettingsController.getInstance(getContext()).getValue("is_resume", false);
                    boolean isInCall = (boolean) SettingsController.getInstance(getContext()).getValue("is_in_call", false);
                    String userPresenceStatus = DataProvider.getInstance().getUserActivity().getOnlineStatusType();
                    // Nothing is saved or sent while the status is null. When the status is set,
                    // it is saved and sent even if no rule below changed it.
                    if (userPresenceStatus != null) {
                        if (isKilled) {
                            DataProvider.getInstance().getUserActivity().setOnlineStatusType(Lookup.PresenceStatus.OFFLINE.getValue());
                        } else {
                            // Pause without resume gives OFFLINE and resume without pause gives
                            // ONLINE; both set, or both unset, leave the status unchanged.
                            if (isPause && !isResume) {
                                DataProvider.getInstance().getUserActivity().setOnlineStatusType(Lookup.PresenceStatus.OFFLINE.getValue());
                            }
                            if (!isPause && isResume) {
                                DataProvider.getInstance().getUserActivity().setOnlineStatusType(Lookup.PresenceStatus.ONLINE.getValue());
                            }
                            // Checked after the ONLINE rule, so a resumed user in a call ends as
                            // BUSY.
                            if (!isPause && isResume && isInCall) {
                                DataProvider.getInstance().getUserActivity().setOnlineStatusType(Lookup.PresenceStatus.BUSY.getValue());
                            }
                        }
                        DataProvider.getInstance().save();
                        updateUserActivityToServer();
                    }
                }
            }, delay);
        }
    }

    public void triggerStateReceiver(String intentAction, boolean isTriggerAfterDelay) {
        Intent intent = new Intent(intentAction);
        intent.setAction(intentAction);
        Bundle bundle = new Bundle();
        // Receivers registered for this action read the flag under this key, for example to pass
        // it on to updateUserPresenceState.
        bundle.putBoolean("is_trigger_after_delay", isTriggerAfterDelay);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    private void validateUserAccountStatus() {
        // Only runs while a Facebook token exists; otherwise the stored status is not updated
        // either.
        if (isFacebookLoggedIn() == true) {
            String accountStatus = DataProvider.getInstance().getUserActivity().getAccountStatusType();
            // The status is read from UserActivity, while the old value was written by
            // parseServerLoginResponse or an earlier call here. A missing old value reads as
            // SPECTATOR.
            String oldAccountStatus = (String) SettingsController.getInstance(getApplicationContext()).getValue("account_status", Lookup.AccountStatus.SPECTATOR.getValue());
            Helpers.log(Log.ERROR, TAG, "[validateUserAccountStatus|AccountStatus = " + accountStatus + "]");
            Helpers.log(Log.ERROR, TAG, "oldAccountStatus = " + oldAccountStatus);
            // The new status is stored before the comparison, so the next call compares against
            // this one.
            SettingsController.getInstance(getApplicationContext()).setValue("account_status", accountStatus);
            if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(oldAccountStatus) && (Lookup.AccountStatus.UNVERIFIED.getValue().equals(accountStatus))) {
                Helpers.log(Log.ERROR, TAG, "UNVERIFIED but no need to show popup again...");
            } else if (!(Lookup.AccountStatus.UNVERIFIED.getValue().equals(oldAccountStatus)) && Lookup.AccountStatus.UNVERIFIED.getValue().equals(accountStatus)) {
                Helpers.log(Log.ERROR, TAG, "UNVERIFIED need to show popup...");
                fireAppEvent(new MessageEvent(EventType.SHOW_UNVERIFIED_ACCOUNT_POPUP_MESSAGE));
            } else if (Lookup.AccountStatus.INACTIVE.getValue().equals(accountStatus)) {
                Helpers.log(Log.ERROR, TAG, "INACTIVE");
            } else if (Lookup.AccountStatus.UUID_MISMATCHED.getValue().equals(accountStatus)) {
                Helpers.log(Log.ERROR, TAG, "UUID_MISMATCHED");
            } else if (Lookup.AccountStatus.ACTIVE.getValue().equals(accountStatus)) {
                Helpers.log(Log.ERROR, TAG, "Active");
            }
        }
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Matches on the fully qualified class name among the services the ActivityManager
        // reports, and returns true on the first match.
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Helpers.log(Log.ERROR, TAG, " ServiceRunning ? " + serviceClass + " - true");
                return true;
            }
        }
        Helpers.log(Log.ERROR, TAG, " ServiceRunning ? " + serviceClass + " - false");
        return false;
    }

    public void startService(Class<?> serviceClass) {
        if (serviceClass != null && !isServiceRunning(serviceClass)) {
            // Calls Context.startService(Intent); this guard means an already running service gets
            // no second start command, and a null class is ignored.
            startService(new Intent(getBaseContext(), serviceClass));
        }
    }

    public void stopService(Class<?> serviceClass) {
        if (serviceClass != null && isServiceRunning(serviceClass)) {
            // Only sends a stop command when isServiceRunning finds the service, and a null class
            // is ignored.
            stopService(new Intent(getBaseContext(), serviceClass));
        }
    }

    public void startAppAlarm() {
        // A new receiver object is made on each call; the alarm is set through it using the
        // application context.
        AppAlarmReceiver appAlarmReceiver = new AppAlarmReceiver();
        appAlarmReceiver.setAlarm(getContext());
    }

    public void stopAppAlarm() {
        // Also uses a new receiver object and the application context, this time to cancel the
        // alarm.
        AppAlarmReceiver appAlarmReceiver = new AppAlarmReceiver();
        appAlarmReceiver.cancelAlarm(getContext());
    }
}
