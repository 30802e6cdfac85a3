package com.prineto.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.prineto.Events.EventType;
import com.prineto.controllers.AppController;
import com.prineto.enums.PagerTitle;
import com.prineto.fragments.InfoPopupFragment;
import com.prineto.utils.Helpers;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows an InfoPopupFragment and closes when it is dismissed. On destroy, it runs an action chosen
 * by the popup type.
 */
public class PopupActivity extends AppCompatActivity {
    /**
     * Defaults to 0 when the extra is absent. 0 matches no type in onDestroy, so nothing extra
     * happens.
     */
    private int mInfoPopupType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show information popup window
        mInfoPopupType = getIntent().getIntExtra("info_popup_type", 0);
        showPopupMessage(getIntent().getStringExtra("info_popup_extras"));
    }

    /**
     * Show information popup message
     *
     * @param extras - information buddy user's name or id etc
     */
    private void showPopupMessage(String extras) {
        InfoPopupFragment infoPopupFragment = InfoPopupFragment.newInstance();
        infoPopupFragment.addOnCloseListener(new InfoPopupFragment.OnClosePopupListener() {
            @Override
            public void onClose() {
                // Closing the popup finishes the activity, which triggers the type actions in
                // onDestroy.
                PopupActivity.this.finish();
            }
        });
        Bundle bundleArguments = new Bundle();
        // Forwarded under the same keys the activity received, for the fragment to read.
        bundleArguments.putInt("info_popup_type", mInfoPopupType);
        bundleArguments.putString("info_popup_extras", extras);
        infoPopupFragment.setArguments(bundleArguments);
        infoPopupFragment.show(getSupportFragmentManager(), "popup_fragment");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Information popup closed, destroy myself
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // These run whenever the activity is destroyed, not only after the popup closes, except
        // the logout, which a configuration change skips. The log labels name the types: 29
        // unverified account, 30 spectator, 31 no network, 32 age.
        if (mInfoPopupType == EventType.SHOW_UNVERIFIED_ACCOUNT_POPUP_MESSAGE && !isChangingConfigurations()) {
            Helpers.log(Log.ERROR, "PopupActivity", "InfoPopupType : SHOW_UNVERIFIED_ACCOUNT_POPUP_MESSAGE");
            AppController.getInstance().facebookLogout();
        } else if (mInfoPopupType == EventType.SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE) {
            Helpers.log(Log.ERROR, "PopupActivity", "InfoPopupType : SHOW_SPECTATOR_ACCOUNT_POPUP_MESSAGE");
            // Switches to ADMIRERS and then to PROFILE. Between the two, the main thread is
            // blocked for 100 ms.
            AppController.getInstance().getViewPager().setCurrentItem(PagerTitle.ADMIRERS.getValue()); // Go to "ADMIRERS" page
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AppController.getInstance().getViewPager().setCurrentItem(PagerTitle.PROFILE.getValue()); // Go to "PROFILE" page
        } else if (mInfoPopupType == EventType.SHOW_NO_NETWORK_POPUP_MESSAGE) {
            Helpers.log(Log.ERROR, "PopupActivity", "InfoPopupType : SHOW_NO_NETWORK_POPUP_MESSAGE");
        } else if (mInfoPopupType == EventType.SHOW_AGE_VOLITION_POPUP_MESSAGE) {
            Helpers.log(Log.ERROR, "PopupActivity", "InfoPopupType : SHOW_AGE_VOLITION_POPUP_MESSAGE");
        }
    }
}
