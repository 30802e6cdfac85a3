/*
 * Drives the launcher through AppStart under Robolectric and checks what the first start shows.
 * One test follows the splash screen to the login screen, opens the sign-up form and leaves both
 * with Back. The other starts with no active network, sends the launcher to the background at once
 * and expects the no-network popup when it returns. Every test's app is closed in tearDown, so
 * each test begins from a fresh AppStart.launch.
 */
package com.prineto.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.prineto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        // Closes every app the test launched, so the next test's launch does not find activities
        // or services left over from this one.
        AppStart.closeAll();
    }

    @Test
    public void firstStartGoesFromTheSplashScreenToTheLoginScreen() throws Exception {
        AppStart app = AppStart.launch();
        assertEquals("[SplashScreenFragment]", app.fragments().toString());
        // The splash screen is still shown right after launch and gives way to the login screen
        // within two seconds of looper time.
        app.run(2000);
        assertEquals("[LoginFragment]", app.fragments().toString());
        assertTrue(app.texts().contains(app.current().getString(R.string.app_name)));
        assertTrue(app.services.containsKey("com.prineto.services.AgoraServiceWrapper"));
        // Back from the sign-up form returns to the login screen; Back there leaves the app.
        Activity launcher = app.current();
        launcher.findViewById(R.id.btn_personal_login).performClick();
        assertTrue(app.runUntil(() -> app.fragments().contains("SignUpFragment"), 3000));
        // The first Back only closes the sign-up form, so the launcher must not be finishing yet;
        // the second Back, on the login screen, finishes it.
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
        app.run(300);
        assertEquals("[LoginFragment]", app.fragments().toString());
        launcher.onBackPressed();
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void firstStartWithoutNetworkLeftAtOnceShowsTheNoNetworkPopupOnReturn() throws Exception {
        // A null active network info makes the phone look offline from the first moment the app
        // starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppStart app = AppStart.launch();
        // Home before the splash screen's check: the launcher stops with its state saved.
        ActivityController<? extends Activity> launcher = app.activities.get(0);
        // Pause, save state, then stop is the order the framework uses when Home is pressed, so
        // the launcher keeps a saved state while the splash screen's timer runs out in the
        // background.
        launcher.pause().saveInstanceState(new Bundle()).stop();
        app.run(1000);
        launcher.restart().resume();
        DialogFragment popup = (DialogFragment) ((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag("no_network_popup_fragment");
        assertTrue(popup != null && popup.getDialog().isShowing());
    }
}
