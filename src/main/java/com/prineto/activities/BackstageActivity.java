/*
 * Hosts one fragment container and shows one screen at a time. The first screen comes from the
 * "view_index" extra, matched against EventType codes. The settings code starts a profile flow
 * that keeps the answers in DataProvider's TempSettings. Later profile steps arrive as
 * MessageEvents through the app listener, which is registered in onCreate and removed in
 * onDestroy. showFragment only commits while the activity is resumed; a call made while paused is
 * stored and replayed in onResume.
 */
package com.prineto.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.prineto.Events.EventListener;
import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.TempSettings;
import com.prineto.fragments.AboutFragment;
import com.prineto.fragments.AbuseFragment;
import com.prineto.fragments.DateOfBirthFragment;
import com.prineto.fragments.FirstNameFragment;
import com.prineto.fragments.GenderFragment;
import com.prineto.fragments.HowToUseFragment;
import com.prineto.fragments.IntroGuideFragment;
import com.prineto.fragments.LookingAgeFragment;
import com.prineto.fragments.LookingGenderFragment;
import com.prineto.fragments.LookingWhereFragment;
import com.prineto.fragments.SafeDatingFragment;
import com.prineto.fragments.WebViewFragment;
import com.prineto.utils.Helpers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class BackstageActivity extends BaseActivity implements EventListener {
    private final String TAG = BackstageActivity.class.getSimpleName();

    /**
     * The single screen this activity manages: replaced on each navigation, restored from saved
     * state on recreation and removed in finish.
     */
    protected Fragment mCurrentFragment = null;
    /**
     * Bundle key under which onSaveInstanceState stores the current fragment and onCreate reads it
     * back.
     */
    private final String STATE_FRAGMENT = "backstage_current_fragment";

    /**
     * True only between onResume and onPause; showFragment commits transactions only while it is
     * set.
     */
    private boolean mIsAlive = false;
    /**
     * Set by showFragment while paused; onResume then shows whatever mCurrentFragment holds at
     * that moment, so only the latest requested screen appears.
     */
    private boolean mIsNeedShowFragment = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backstage);

        // Registered before any screen is chosen, so onMessageEvent can run as soon as the
        // activity exists.
        app().addAppEventListener(this);

        if (savedInstanceState != null) {
            // Recreated: the fragment manager restores the step shown, and TempSettings keeps the
            // answers entered so far.
            mCurrentFragment = getSupportFragmentManager().getFragment(savedInstanceState, STATE_FRAGMENT);
            return;
        }

        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing key both leave 0 (EventType.ERROR), which falls to the
        // default branch and finishes.
        int viewIndex = 0;
        if (extras != null) {
            viewIndex = extras.getInt("view_index");
        }
        switch (viewIndex) {
            // Settings starts with fresh TempSettings, saved at once, then opens the first profile
            // step the stored profile still lacks.
            case EventType.NAVIGATE_TO_SETTINGS:
                DataProvider.getInstance().setTempSettings(new TempSettings());
                DataProvider.getInstance().save();

                checkFirstNameInfo();
                // mIsAlive is still false during onCreate, so in every branch this call only sets
                // mIsNeedShowFragment; the transaction is committed in the following onResume.
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_HOW_TO_USE:
                mCurrentFragment = HowToUseFragment.newInstance();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_INTRO_GUIDE:
                mCurrentFragment = IntroGuideFragment.newInstance();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_SAFE_DATING:
                mCurrentFragment = SafeDatingFragment.newInstance();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_ABUSE:
                mCurrentFragment = AbuseFragment.newInstance();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_ABOUT:
                mCurrentFragment = AboutFragment.newInstance();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_PRIVACY_POLICY:
                // WebViewFragment receives the page address through the uri_web_view argument,
                // which must be set before the fragment is shown.
                mCurrentFragment = WebViewFragment.newInstance();
                Bundle pp_args = new Bundle();
                pp_args.putString("uri_web_view", "http://backend.example/Prineto/#/privacy/1");
                mCurrentFragment.setArguments(pp_args);
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_TERMS_AND_CONDITIONS:
                mCurrentFragment = WebViewFragment.newInstance();
                Bundle tc_args = new Bundle();
                tc_args.putString("uri_web_view", "http://backend.example/Prineto/#/termsOfUse/1");
                mCurrentFragment.setArguments(tc_args);
                showFragment(mCurrentFragment);
                break;

            default:
                // Any code not listed, including an absent extra, closes the activity without
                // showing anything.
                finish();
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Calligraphy wraps the context so its fonts apply to views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsAlive = true;
        if (mIsNeedShowFragment) {
            showFragment(mCurrentFragment);
            mIsNeedShowFragment = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsAlive = false;
    }

    @Override
    public void finish() {
        // Every close path clears the container first, because all of them end in finish.
        if (mCurrentFragment != null) {
            removeFragment(mCurrentFragment);
            mCurrentFragment = null;
        }

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The super call pops the back stack first; closeThis then either finishes the activity or
        // asks the app to close, so back does not stop at an earlier step.
        super.onBackPressed();

        closeThis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the app from dispatching further events to this destroyed activity.
        app().removeAppEventListener(this);

        mCurrentFragment = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If storing fails, for example because no fragment is attached, the error is logged and
        // the rest of the state is still saved.
        try {
            FragmentManager fm = this.getSupportFragmentManager();
            fm.putFragment(outState, STATE_FRAGMENT, mCurrentFragment);

        } catch (Exception e) {
            Helpers.log(Log.ERROR, TAG, "onSaveInstanceState exception: " + e);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Picks the first profile step. With no first name it shows the first-name step. With a name
     * but no birth date it shows the date-of-birth step and copies the name into TempSettings.
     * With both it copies both and goes straight to gender.
     */
    private void checkFirstNameInfo() {
        String firstName = DataProvider.getInstance().getUserProfile().getFirstName();
        String dob = DataProvider.getInstance().getUserProfile().getDateOfBirth();

        Helpers.log(Log.ERROR, TAG, "First name = " + firstName);
        Helpers.log(Log.ERROR, TAG, "DOB = " + dob);

        // TextUtils.isEmpty is true for null too, so a null name and a zero-length name both count
        // as missing.
        if (firstName == null || TextUtils.isEmpty(firstName)) {
            mCurrentFragment = FirstNameFragment.newInstance();
        } else if (dob == null || TextUtils.isEmpty(dob)) {
            mCurrentFragment = DateOfBirthFragment.newInstance();
            DataProvider.getInstance().getTempSettings().setFirstName(firstName);
        } else {
            DataProvider.getInstance().getTempSettings().setFirstName(firstName);
            DataProvider.getInstance().getTempSettings().setDateOfBirth(dob);

            mCurrentFragment = GenderFragment.newInstance();
        }
    }

    /**
     * Handles a request for the date-of-birth step; if the profile already has a birth date, it
     * copies the date into TempSettings and moves on to the gender step.
     */
    private void checkDOBInfo() {
        String dob = DataProvider.getInstance().getUserProfile().getDateOfBirth();

        Helpers.log(Log.ERROR, TAG, "DOB = " + dob);

        if (dob == null || TextUtils.isEmpty(dob)) {
            mCurrentFragment = DateOfBirthFragment.newInstance();
        } else {
            DataProvider.getInstance().getTempSettings().setDateOfBirth(dob);

            mCurrentFragment = GenderFragment.newInstance();
        }
    }

    /**
     * With no TempSettings it finishes. Otherwise an unverified account fires CLOSE_APP instead of
     * finishing, and any other status finishes.
     */
    private void closeThis() {
        if (DataProvider.getInstance().getTempSettings() == null) {
            finish();

        } else {
            // The constant is on the left, so a null status type does not throw and counts as not
            // unverified.
            if (Lookup.AccountStatus.UNVERIFIED.getValue().equals(DataProvider.getInstance().getUserAccount().getAccountStatusType())) {
                app().fireAppEvent(new MessageEvent(EventType.CLOSE_APP));

            } else {
                finish();
            }
        }
    }

    /**
     * The alive check runs before the null check, so even a null fragment sets the deferred flag
     * while paused; the replay in onResume then returns at the null check.
     */
    protected void showFragment(Fragment fragment) {
        if (!mIsAlive) {
            mIsNeedShowFragment = true;
            return;
        }

        if (fragment == null) {
            return;
        }

        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Replace keeps a single fragment in the container; each one is also pushed on the
            // back stack under its class's simple name.
            ft.replace(R.id.backstage_activity, fragment);
            ft.addToBackStack(fragment.getClass().getSimpleName());
            ft.commit();

        } catch (Exception err) {
            Helpers.log(Log.ERROR, TAG, "showFragment: " + err);
        }
    }

    /**
     * Called only from finish, with mCurrentFragment. A failing commit, such as one after the
     * state was saved, is logged and not thrown.
     */
    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(mCurrentFragment);
                ft.show(fragment);
                ft.commit();

            } catch (Exception e) {
                Helpers.log(Log.ERROR, TAG, "removeFragment " + e);
            }
        }
    }

    /**
     * Drives the profile steps after the first: each event code picks the next fragment and shows
     * it, and codes not listed are ignored.
     */
    @Override
    public void onMessageEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        switch (event.getEventType()) {
            case EventType.SHOW_MESSAGE_ON_BACKSTAGE:
                Helpers.showMessage(this, findViewById(R.id.backstage_activity), event.getMessageContent());
                break;

            case EventType.NAVIGATE_TO_DATE_OF_BIRTH:
                // If the stored profile already has a birth date, this code opens the gender step
                // rather than the date-of-birth step.
                checkDOBInfo();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_GENDER:
                mCurrentFragment = GenderFragment.newInstance();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_LOOKING_GENDER:
                mCurrentFragment = LookingGenderFragment.newInstance();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_LOOKING_WHERE:
                mCurrentFragment = LookingWhereFragment.newInstance();
                showFragment(mCurrentFragment);
                break;

            case EventType.NAVIGATE_TO_LOOKING_AGE:
                mCurrentFragment = LookingAgeFragment.newInstance();
                showFragment(mCurrentFragment);
                break;
        }
    }
}
