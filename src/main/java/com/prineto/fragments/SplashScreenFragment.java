/*
 * Shows an animated splash image while deciding where the app goes next. On resume it starts a
 * loop on a shared handler that swaps the image among four drawables once a second, using the
 * view's tag as the frame counter. Unless a stored setting asks to skip it once, it also posts a
 * credential check half a second later on the same handler. That check fires app events for login,
 * a no-network popup or an age popup, and otherwise for the intro guide or the communication SDK.
 * Pause stops the loop; destroying the view unbinds and drops the handler with everything still
 * queued.
 */
package com.prineto.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;
import com.prineto.utils.Constants;
import com.prineto.utils.DateTimeUtils;
import com.prineto.utils.Helpers;

import java.util.Date;

/**
 * Fragment to show the splash screen
 */

public class SplashScreenFragment extends BaseFragment {


    /**
     * Comes from ButterKnife.bind in onCreateView and is released in onDestroyView; the binding
     * throws if unbound twice.
     */
    private Unbinder unbinder;
    /**
     * The frame loop parses this view's tag as an integer, so the tag must be a non-null string
     * from "0" to "3" or run throws.
     */
    @BindView(R.id.imgView_splash_loading)
    ImageView mSplashLoadingImageView;

    /**
     * Created lazily on the thread that calls startLoadingAnimation, which is the main thread from
     * onResume; it carries both the frame loop and the delayed credential check.
     */
    private Handler mHandler;
    /**
     * Advances one frame per run. Tag "0" shows drawable 1 and stores "1", and so on up to tag
     * "3", which shows drawable 0 and stores "0", giving a cycle of four. It reposts itself even
     * when the view is null.
     */
    private Runnable mSplashLoadingUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // The view is null after unbind, so a run still queued then changes nothing.
            if(mSplashLoadingImageView != null){
                int currentFrame = Integer.parseInt(mSplashLoadingImageView.getTag().toString());
                switch (currentFrame) {
                    case 0:
                        mSplashLoadingImageView.setTag("1");
                        mSplashLoadingImageView.setBackgroundResource(R.drawable.ic_prineto_1);
                        break;
                    case 1:
                        mSplashLoadingImageView.setTag("2");
                        mSplashLoadingImageView.setBackgroundResource(R.drawable.ic_prineto_2);
                        break;
                    case 2:
                        mSplashLoadingImageView.setTag("3");
                        mSplashLoadingImageView.setBackgroundResource(R.drawable.ic_prineto_3);
                        break;
                    case 3:
                        mSplashLoadingImageView.setTag("0");
                        mSplashLoadingImageView.setBackgroundResource(R.drawable.ic_prineto_0);
                        break;
                    // A tag outside 0 to 3 leaves the image as it is, but the loop keeps
                    // reposting.
                    default:
                        break;

                }
            }

            // Repeat every 1 seconds
            mHandler.postDelayed(this, 1000);
        }
    };

    public SplashScreenFragment() {
        // Required empty public constructor
    }

    /**
     * Sets no arguments; the fragment reads none.
     */
    public static SplashScreenFragment newInstance() {
        SplashScreenFragment fragment = new SplashScreenFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is not attached here because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_splash_screen, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Has to run before validateCredentials, which posts to mHandler and would fail on a null
        // handler.
        startLoadingAnimation();

        // getValue returns an Object, hence the cast. The default of true means a fresh install
        // validates, and a stored false skips exactly one resume because the else branch restores
        // true.
        boolean isNeedToServerLogin = (Boolean) SettingsController.getInstance(
                getActivity()).getValue("is_need_to_server_login", true);

        // Check whether need to server login validation or not?
        if(isNeedToServerLogin) {
            // Validate user credentials
            validateCredentials();
        }
        else{
            // Reset the server login setting
            SettingsController.getInstance(
                    getActivity()).setValue("is_need_to_server_login", true);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes only queued frame updates; a credential check posted in onResume can still run
        // after the pause.
        stopLoadingAnimation();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the image view, so a frame update still queued skips the change.
        // The validation still pending from onResume is dropped, so that it cannot run on a
        // detached fragment; the view made next posts its own. Clearing the handler makes the
        // next start build a new one.
        unbinder.unbind();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }


    /**
     * Each call posts one more copy of the frame loop, so it relies on stopLoadingAnimation having
     * run since the previous start, as onPause ensures.
     */
    private void startLoadingAnimation(){

        // Prepare for splash loading animation
        if(mHandler == null){
            mHandler = new Handler();
        }
        mHandler.post(mSplashLoadingUpdateRunnable);
    }

    private void stopLoadingAnimation(){

        if(mHandler != null){
            mHandler.removeCallbacks(mSplashLoadingUpdateRunnable);
        }
    }

    private void validateCredentials(){

        // The delay lets at least one splash frame show first. The network test comes before any
        // login test, so being offline wins over every other outcome.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Helpers.CheckNetworkStatus(app().getContext()) != Constants.Network.TYPE_NOT_CONNECTED) {
                    // Logs both login flags at error level.
                    Helpers.log(Log.ERROR, "validateCredentials", app().isFacebookLoggedIn() + ", " +
                                            app().isLoggedInPersonalAccount());

                    // Check whether user is logged in or not.
                    if (!app().isFacebookLoggedIn() && !app().isLoggedInPersonalAccount()) {
                        // Neither account is logged in. When both flags are true, none of the
                        // branches matches and nothing more happens.
                        app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_LOGIN));

                        return;
                    } else if (app().isFacebookLoggedIn() &&
                            !app().isLoggedInPersonalAccount()) {
                        // Validate age limit
                        validateAgeLimit();
                    } else if (!app().isFacebookLoggedIn() &&
                            app().isLoggedInPersonalAccount()) {
                        // Validate age limit
                        validateAgeLimit();

                    }
                }
                else {
                    // No network connection
                    app().fireAppEvent(new MessageEvent(EventType.SHOW_NO_NETWORK_POPUP_MESSAGE));
                    // Offline ends the flow here with the animation stopped; the check runs again
                    // only on the next resume.
                    stopLoadingAnimation();
                }
            }
        }, 500);

    }

    private void validateAgeLimit(){

        // A null or empty birth date skips the age test and goes straight on; otherwise the date
        // is parsed as year-month-day.
        String userDOB = DataProvider.getInstance().getUserProfile().getDateOfBirth();
        // Check whether date of birth is available or not?
        if(TextUtils.isEmpty(userDOB)) {
            // Proceed further
            checkAppFirstTimeLaunch();
            return;
        }

        // Calculate user age
        Date userDOBDate = DateTimeUtils.convertToDate(false,
                userDOB, "yyyy-MM-dd");
        // The age must be at least 18. An age of 17 fires the popup and stops, while 18 goes on to
        // the first-launch check.
        int userAge = DateTimeUtils.getAge(userDOBDate);
        // Validate user age, should be at least 18 years old
        if(userAge < 18){
            // No navigation follows, so the splash stays up behind the popup.
            app().fireAppEvent(new MessageEvent(EventType.SHOW_AGE_VOLITION_POPUP_MESSAGE));
            return;
        }

        // Proceed further
        checkAppFirstTimeLaunch();
    }

    private void checkAppFirstTimeLaunch() {
        // Defaults to true, so without a stored value the user goes to the intro guide; this
        // fragment never sets the value to false.
        final boolean isFirstTimeRun = (Boolean) SettingsController.getInstance(
                getContext().getApplicationContext()).getValue(
                        "is_first_launch", true);
        if (!isFirstTimeRun) {
            app().launchCommunicationSDK(true);
        } else {
            app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_INTRO_GUIDE));
        }
    }
}
