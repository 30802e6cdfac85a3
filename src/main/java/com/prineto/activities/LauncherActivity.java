/*
 * Hosts the launcher screens as fragments in the R.id.launcher_activity container and switches
 * between them when app-wide MessageEvents arrive. It receives those events through the listener
 * it registers on app() in onCreate and removes in onDestroy. Navigation events assign
 * mCurrentFragment and pass it to showFragment, which replaces the container and pushes a
 * back-stack entry; while the activity is not resumed, mIsAlive and mIsNeedShowFragment defer that
 * swap until onResume. Other events show messages or popups, start other activities, or, after a
 * server login, store the push token and send it to the server. The lifecycle callbacks also drive
 * the location controller's client and register the network-state receiver only while resumed;
 * that receiver shows or hides a no-network popup.
 */
package com.prineto.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Display;

import com.facebook.FacebookSdk;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.prineto.Events.EventListener;
import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.adapters.DashboardSectionPagerAdapter;
import com.prineto.controllers.LocationController;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;
import com.prineto.enums.PagerTitle;
import com.prineto.fragments.BaseFragment;
import com.prineto.fragments.DashboardFragment;
import com.prineto.fragments.InfoPopupFragment;
import com.prineto.fragments.IntroGuideFragment;
import com.prineto.fragments.LoginFragment;
import com.prineto.fragments.SignInFragment;
import com.prineto.fragments.SignUpFragment;
import com.prineto.fragments.SplashScreenFragment;
import com.prineto.fragments.VideoRecordingFragment;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.utils.Constants;
import com.prineto.utils.Helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LauncherActivity extends BaseActivity implements EventListener {
    /**
     * Log tag passed to every Helpers.log call in this class.
     */
    private final String TAG = LauncherActivity.class.getSimpleName();
    /**
     * Key under which onSaveInstanceState stores the current fragment with
     * FragmentManager.putFragment and onCreate reads it back.
     */
    private final String STATE_FRAGMENT = "current_fragment";
    /**
     * Fragment picked by the latest navigation event or restored from saved state; null before any
     * navigation and after finish or onDestroy.
     */
    protected BaseFragment mCurrentFragment = null;
    /**
     * True only between onResume and onPause; showFragment reads it to decide whether a fragment
     * transaction may run now.
     */
    private boolean mIsAlive = false;
    /**
     * Set when showFragment is called while paused. onResume then shows mCurrentFragment, so after
     * several deferred navigations only the last one assigned is shown.
     */
    private boolean mIsNeedShowFragment = false;
    /**
     * The no-network popup currently added, kept so a later broadcast or its own close button can
     * dismiss it.
     */
    private InfoPopupFragment mNoNetworkInfoPopupFragment = null;
    private MessageEvent mMessageEvent = null;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the reply to the combined
     * permission request.
     */
    private final int ALL_PERMISSION_REQUEST_CODE = 107;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // Registered before the first fragment is shown, so events can arrive while mIsAlive is
        // still false; any navigation among them is deferred by showFragment.
        app().addAppEventListener(this);
        setContentView(R.layout.activity_launcher);

        // On recreation the fragment saved in onSaveInstanceState is fetched and passed to
        // showFragment; since mIsAlive is false at this point, this only marks it for onResume.
        if (savedInstanceState != null) {
            mCurrentFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_FRAGMENT);
            showFragment(mCurrentFragment);

        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Added without a back-stack entry, so the splash screen sits at the bottom of the
            // stack; onBackPressed depends on this.
            transaction.add(R.id.launcher_activity, SplashScreenFragment.newInstance()).commit();
        }

        //Initial Dashboard View Pager adapter
        app().setDashboardSectionPagerAdapter(new DashboardSectionPagerAdapter(getSupportFragmentManager()));

        //Get screen information
        setScreenSize();

        //Request permission
        requestPermissions();

        // The app alarm and the service are started on every creation of this activity, including
        // recreation after a configuration change.
        app().startAppAlarm();
        app().startService(AgoraServiceWrapper.class);

        //Check notification data
        checkNotificationDataAvailable();

        // A launch with the MOVE_TO_BACK action still builds the activity and its splash screen,
        // then sends the whole task to the background instead of leaving it in front.
        if (this.getIntent() != null) {
            String intentAction = this.getIntent().getAction();
            if (intentAction != null && intentAction.contentEquals("com.prineto.MOVE_TO_BACK")) {
                Helpers.log(Log.ERROR, TAG, "[Action = com.prineto.MOVE_TO_BACK]");
                moveTaskToBack(true);
            }
        }

        //Init location controller
        LocationController.getInstance().init(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connected here and disconnected in onStop, so the location client is only connected
        // while the activity is visible.
        LocationController.getInstance().getGoogleApiClient().connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsAlive = true;
        // Applies a navigation that came while paused, then clears the flag so it is not repeated
        // on the next resume.
        if (mIsNeedShowFragment) {
            showFragment(mCurrentFragment);
            mIsNeedShowFragment = false;
        }

        //Resume location receiving
        if (LocationController.getInstance().getGoogleApiClient().isConnected()
                && LocationController.getInstance().isRequestingLocationUpdates()) {
            // Updates restart only if the client has already connected and the controller says
            // updates were wanted; this callback does not start them for a connection that
            // completes later.
            LocationController.getInstance().startLocationUpdates();
        }

        // Registered on each resume and unregistered on each pause, so network broadcasts are only
        // handled in the foreground; while paused, the popup can still come through the
        // SHOW_NO_NETWORK_POPUP_MESSAGE event.
        registerReceiver(mNetworkStateReceiver, getNetworkStateFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on, showFragment defers navigation until the next onResume.
        mIsAlive = false;

        //Pause location receiving
        if (LocationController.getInstance().getGoogleApiClient().isConnected()) {
            LocationController.getInstance().stopLocationUpdates();

        }

        // The receiver field is assigned once at construction and never set to null in this class,
        // so this pairs with the registration in onResume.
        if (mNetworkStateReceiver != null) {
            unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Matches the connect in onStart.
        LocationController.getInstance().getGoogleApiClient().disconnect();
    }


    @Override
    public void onBackPressed() {
        // Back returns to the previous launcher screen. The splash screen only routes on to the
        // next one, so where Back would return to it, the app is left instead.
        super.onBackPressed();
        // After the pop, the container may be back at the splash screen. Example: splash, then
        // NAVIGATE_TO_LOGIN replaces it and pushes "LoginFragment"; Back pops that entry, the
        // splash fragment is found here, and the activity finishes.
        if (getSupportFragmentManager().findFragmentById(R.id.launcher_activity) instanceof SplashScreenFragment)
            finish();
    }

    @Override
    public void finish() {
        // Detaches the current fragment through removeFragment before finishing and clears the
        // reference so it is not used again.
        if (mCurrentFragment != null) {
            removeFragment(mCurrentFragment);
            mCurrentFragment = null;
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the app object stops delivering events to this destroyed instance.
        app().removeAppEventListener(this);

        mCurrentFragment = null;

        mNoNetworkInfoPopupFragment = null;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // putFragment throws when the fragment is not currently in this FragmentManager; the
            // error is only logged so the rest of the state is still saved.
            getSupportFragmentManager().putFragment(savedInstanceState, STATE_FRAGMENT, mCurrentFragment);
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "onSaveInstanceState exception: " + e);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the base context so that views inflated later get its font handling;
        // this has to happen in attachBaseContext, before setContentView.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Runs only on API levels above LOLLIPOP. Each of the six permissions that is not yet granted
     * goes into its own fixed slot of permArray, and if any is missing, all of them are asked for
     * in a single request under ALL_PERMISSION_REQUEST_CODE.
     */
    public void requestPermissions() {

        boolean isGranted = true;
        String[] permArray = new String[6];

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {

            if (ActivityCompat.checkSelfPermission(app().getContext().getApplicationContext(), android.Manifest.permission.CAMERA) !=
                    PackageManager.PERMISSION_GRANTED) {
                permArray[0] = android.Manifest.permission.CAMERA;
                isGranted = false;
            }

            if (ActivityCompat.checkSelfPermission(app().getContext().getApplicationContext(), android.Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED) {
                permArray[1] = android.Manifest.permission.RECORD_AUDIO;
                isGranted = false;
            }

            if (ActivityCompat.checkSelfPermission(app().getContext().getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permArray[2] = android.Manifest.permission.READ_PHONE_STATE;
                isGranted = false;
            }

            if (ActivityCompat.checkSelfPermission(app().getContext().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permArray[3] = Manifest.permission.READ_EXTERNAL_STORAGE;
                isGranted = false;
            }

            if (ActivityCompat.checkSelfPermission(app().getContext().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                permArray[4] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                isGranted = false;
            }

            if (ActivityCompat.checkSelfPermission(app().getContext().getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                permArray[5] = Manifest.permission.ACCESS_FINE_LOCATION;
                isGranted = false;
            }

            if (!isGranted) {
                ActivityCompat.requestPermissions(this, permArray, ALL_PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only the first entry of grantResults decides the outcome. An empty array, as delivered
        // when the request is interrupted, counts as not granted and shows the
        // all_permissions_denied message.
        switch (requestCode) {
            case ALL_PERMISSION_REQUEST_CODE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Helpers.log(Log.ERROR, TAG, " Camera, Record audio & Read phone state permission has been granted");
                } else {
                    Helpers.log(Log.ERROR, TAG, " Camera, Record audio & Read phone state permission not granted yet!");
                    Helpers.showMessage(this, findViewById(R.id.launcher_activity), getString(R.string.all_permissions_denied));
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Dismisses any earlier popup first, so repeated disconnect broadcasts do not stack several
     * copies. The close button dismisses it through the same method.
     */
    private void showNoNetworkPopup() {
        hideNoNetworkPopup();
        mNoNetworkInfoPopupFragment = InfoPopupFragment.newInstance();
        mNoNetworkInfoPopupFragment.addOnCloseListener(new InfoPopupFragment.OnClosePopupListener() {
            @Override
            public void onClose() {

                hideNoNetworkPopup();
            }
        });
        Bundle l_arguments = new Bundle();
        // The popup type tells InfoPopupFragment which content to show; showPopupMessage uses the
        // same key.
        l_arguments.putInt("info_popup_type", EventType.SHOW_NO_NETWORK_POPUP_MESSAGE);
        mNoNetworkInfoPopupFragment.setArguments(l_arguments);
        // The event can come while the activity is stopped, after its state was saved.
        getSupportFragmentManager().beginTransaction().add(mNoNetworkInfoPopupFragment, "no_network_popup_fragment").commitAllowingStateLoss();
    }

    private void hideNoNetworkPopup() {

        // Uses the state-loss variant because this is reached from broadcasts and events that may
        // come after the state was saved.
        if (mNoNetworkInfoPopupFragment != null && !mNoNetworkInfoPopupFragment.isHidden()) {
            mNoNetworkInfoPopupFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Matches only these two custom action strings, not system connectivity broadcasts;
     * mNetworkStateReceiver switches on the same strings.
     */
    private IntentFilter getNetworkStateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.prineto.NETWORK_CONNECTED");
        intentFilter.addAction("com.prineto.NETWORK_DISCONNECT");
        return intentFilter;
    }

    /***
     * Generate facebook hash key
     */
    private void generateKeyHash() {
        Helpers.log(Log.ERROR, TAG, "BuildConfig > false");
        String l_strFileName = getExternalFilesDir(null).getAbsolutePath() + "/prineto_fb_release_hash.txt";

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getResources().getString(R.string.app_id), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                String l_strFBHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Helpers.log(Log.ERROR, TAG, "Your Key Hash > " + l_strFBHash);

                WriteFBHashToFile(l_strFileName, l_strFBHash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }
    }

    @SuppressLint("LongLogTag")
    private void WriteFBHashToFile(final String p_strFileName, final String p_strContent) {

        try {
            File myFile = new File(p_strFileName);
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(p_strContent);
            myOutWriter.close();
            fOut.close();

            Helpers.log(Log.ERROR, TAG, "WriteFBHashToFile > Done");
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "WriteFBHashToFile: Exception > " + e.getMessage());
        }

    }

    /**
     * A stored notification_id of 0 means there is none. Otherwise the app is told only if
     * DataProvider still holds a notification under that id; for example, id 5 with no entry at
     * key 5 does nothing.
     */
    private void checkNotificationDataAvailable() {

        //Check notification data
        int notificationId = (int) SettingsController.getInstance(this).getValue("notification_id", 0);
        if (notificationId != 0 && DataProvider.getInstance().getNotifications().get(notificationId) != null) {
            app().onNotificationDataReceivedFromLauncher();
        }
    }

    /**
     * Replaces the container and pushes a back-stack entry named after the fragment's simple class
     * name, so Back returns to the previous screen. While paused, only the flag is set and
     * newFragment itself is not kept; onResume shows mCurrentFragment, so callers assign that
     * field first, as every caller in this class does. A null fragment is ignored. A failing
     * commit, such as one after the state was saved, is logged and the swap is dropped.
     */
    protected void showFragment(Fragment newFragment) {

        if (!mIsAlive) {
            mIsNeedShowFragment = true;

        } else {
            if (newFragment != null) {
                try {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.launcher_activity, newFragment);
                    transaction.addToBackStack(newFragment.getClass().getSimpleName());
                    transaction.commit();

                } catch (Exception err) {
                    Helpers.log(Log.ERROR, TAG, "showFragment: " + err);
                }
            }
        }
    }

    /**
     * Called from finish with mCurrentFragment; a failing commit is logged and finishing goes on.
     */
    private void removeFragment(Fragment fragment) {

        if (fragment != null) {
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(mCurrentFragment);
                transaction.show(fragment);
                transaction.commit();

            } catch (Exception err) {
                Helpers.log(Log.ERROR, TAG, "removeFragment " + err);
            }
        }
    }


    /**
     * The Play services check only logs its result; the token is read and sent in either case.
     * FirebaseInstanceId.getToken returns null when no token has been generated yet, and that
     * value is then stored and sent as is. The token is saved to the user account before the
     * request, so it stays stored even if the request fails.
     */
    private void sendPushNotificationTokenToServer() {

        if (app().checkPlayServices(this)) {
            Helpers.log(Log.ERROR, TAG, "play services enabled");
        } else {
            Helpers.log(Log.ERROR, TAG, "play services not enable!");
        }

        String token = FirebaseInstanceId.getInstance().getToken();
        Helpers.log(Log.ERROR, TAG, "Push Notifications Token: " + token);

        subscribeFirebaseTopics();

        DataProvider.getInstance().getUserAccount().setPushNotificationToken(token);
        DataProvider.getInstance().save();

        try {
            RestMethods.sendPushTokenToServer(LauncherActivity.this, new VolleyResponseListener() {
                @Override
                public void onError(String message) {
                    Helpers.log(Log.ERROR, TAG, "[onError] > " + message);
                }

                @Override
                public void onResponse(Object response) {

                    Helpers.log(Log.ERROR, TAG, "[onResponse] > " + response.toString());


                    try {
                        // The reply is turned into JSON before RestMethods parses it; a body that
                        // is not a JSON object is logged and otherwise ignored.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        RestMethods.parseResponsePushTokenToServer(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Helpers.log(Log.ERROR, TAG, "[String to JsonObject] > " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "[sendPushNotificationToServer|Exception] > " + e.getMessage().toString());
            e.printStackTrace();
        }
    }


    /***
     * Subscribe firebase topics
     */
    private void subscribeFirebaseTopics() {
        // Subscribes to both topics on every server login, not only the first.
        FirebaseMessaging.getInstance().subscribeToTopic("prinetoNews");
        FirebaseMessaging.getInstance().subscribeToTopic("prinetoAndroid");
    }

    /***
     * Get screen size
     */
    private void setScreenSize() {

        // Display.getSize gives the area available to the app, which can leave out system
        // decorations. The results go into global Constants.App fields for other code to read, and
        // they are refreshed each time the activity is created, for example after rotation.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Constants.App.DEFAULT_SCREEN_WIDTH = size.x;
        Constants.App.DEFAULT_SCREEN_HEIGHT = size.y;
        Constants.App.SCALE_DENSITY = getResources().getDisplayMetrics().density;
    }

    /**
     * The popup type is the event type itself. No reference is kept, so unlike the no-network
     * popup this one cannot be dismissed from here; it closes itself.
     */
    private void showPopupMessage(int popupMsgId) {

        InfoPopupFragment infoPopupFragment = InfoPopupFragment.newInstance();

        Bundle bundleArguments = new Bundle();
        bundleArguments.putInt("info_popup_type", popupMsgId);
        infoPopupFragment.setArguments(bundleArguments);

        getSupportFragmentManager().beginTransaction().add(infoPopupFragment, "info_popup").commitAllowingStateLoss();
    }

    /**
     * A null event is ignored, and so is any event type without a case below.
     */
    @Override
    public void onMessageEvent(MessageEvent event) {

        if (event != null) {
            switch (event.getEventType()) {

                case EventType.ERROR:
                    Helpers.showMessage(this, findViewById(R.id.launcher_activity), event.getMessageContent());
                    break;

                case EventType.SHOW_MESSAGE:
                    Helpers.showMessage(this, findViewById(R.id.launcher_activity), event.getMessageContent());
                    break;

                case EventType.NAVIGATE_TO_SPLASH_SCREEN:
                    // Each navigation case creates a new fragment instance rather than reusing the
                    // one already on the back stack.
                    mCurrentFragment = SplashScreenFragment.newInstance();
                    showFragment(mCurrentFragment);
                    break;

                case EventType.NAVIGATE_TO_LOGIN:
                    mCurrentFragment = LoginFragment.newInstance();
                    showFragment(mCurrentFragment);
                    break;

                case EventType.NAVIGATE_TO_DASHBOARD:
                    mCurrentFragment = DashboardFragment.newInstance();
                    showFragment(mCurrentFragment);

                    break;

                case EventType.CLOSE_APP:
                    // finish removes the current fragment, then System.exit ends the whole
                    // process, so onDestroy and other pending callbacks may never run.
                    finish();
                    System.exit(0);
                    break;

                // Logged in on the server: show the dashboard and register for push notifications
                case EventType.SERVER_LOGGED_IN:
                    mCurrentFragment = DashboardFragment.newInstance();
                    showFragment(mCurrentFragment);
                    // Sending the token does not wait for the dashboard, which may still be
                    // deferred while paused.
                    sendPushNotificationTokenToServer();
                    break;

                case EventType.SDK_LAUNCHED:
                    Helpers.log(Log.ERROR, TAG, "Communication SDK_LAUNCHED success...");
                    break;

                case EventType.CLEAR_GC:
                    app().clearGC();
                    break;

                case EventType.SERVER_LOGOUT:
                    Helpers.log(Log.ERROR, TAG, "Server logout successfully...");
                    break;

                case EventType.NAVIGATE_TO_FIND_FRIENDS:
                    // Does not change the shown fragment; app() switches the dashboard pager to
                    // the find-friends page.
                    app().setViewPagerItem(PagerTitle.FIND_FRIENDS.getValue());
                    break;

                case EventType.NAVIGATE_TO_PROFILE:
                    // This event shows VideoRecordingFragment in the container.
                    mCurrentFragment = VideoRecordingFragment.newInstance();
                    showFragment(mCurrentFragment);
                    break;

                case EventType.NAVIGATE_TO_INTRO_GUIDE:
                    mCurrentFragment = IntroGuideFragment.newInstance();
                    showFragment(mCurrentFragment);
                    break;

                case EventType.NAVIGATE_TO_SETTINGS:
                    // Settings open in BackstageActivity, with the event type passed as
                    // view_index. CLEAR_TOP reuses an existing instance in the task and closes the
                    // activities above it.
                    Intent settingsIntent = new Intent(this, BackstageActivity.class);
                    settingsIntent.putExtra("view_index", EventType.NAVIGATE_TO_SETTINGS);
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(settingsIntent);
                    break;

                case EventType.NAVIGATE_TO_SIGN_IN:
                    mCurrentFragment = SignInFragment.newInstance();
                    showFragment(mCurrentFragment);
                    break;

                case EventType.NAVIGATE_TO_SIGN_UP:
                    mCurrentFragment = SignUpFragment.newInstance();
                    showFragment(mCurrentFragment);
                    break;

                case EventType.SHOW_UNVERIFIED_ACCOUNT_POPUP_MESSAGE:
                    // These popups open in PopupActivity. Starting an activity from the
                    // application context needs FLAG_ACTIVITY_NEW_TASK.
                    Intent showPopupIntent = new Intent(getApplicationContext(), PopupActivity.class);
                    showPopupIntent.putExtra("info_popup_type", event.getEventType());
                    showPopupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showPopupIntent);
                    break;

                case EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE:
                    // Same as the previous case, but also passes the event's message content as
                    // info_popup_extras.
                    Intent showPopupIntentWithExtras = new Intent(getApplicationContext(), PopupActivity.class);
                    showPopupIntentWithExtras.putExtra("info_popup_type", event.getEventType());
                    showPopupIntentWithExtras.putExtra("info_popup_extras", event.getMessageContent());
                    showPopupIntentWithExtras.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(showPopupIntentWithExtras);
                    break;

                case EventType.SHOW_NO_NETWORK_POPUP_MESSAGE:
                    showNoNetworkPopup();
                    break;

                // Both popup types are shown as InfoPopupFragments over this activity, using the
                // event type as the popup type.
                case EventType.SHOW_POPUP_MESSAGE:
                    showPopupMessage(event.getEventType());
                    break;

                case EventType.SHOW_AGE_VOLITION_POPUP_MESSAGE:
                    showPopupMessage(event.getEventType());
                    break;

                default:
                    break;
            }
        }
    }

    /***
     * Networking state receiver
     */
    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A null intent or action is skipped before the switch, because a switch on a null
            // String throws NullPointerException.
            if (intent != null && intent.getAction() != null) {
                Helpers.log(Log.ERROR, TAG, "[mNetworkStateReceiver|onReceive]");
                Helpers.log(Log.ERROR, TAG, "[Action] > " + intent.getAction());

                switch (intent.getAction()) {
                    case "com.prineto.NETWORK_CONNECTED":
                        hideNoNetworkPopup();
                        break;

                    case "com.prineto.NETWORK_DISCONNECT":
                        showNoNetworkPopup();
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
