/*
 * Robolectric test of the splash screen's no-network handling. With no active network, the
 * launched app must show the popup of type 31 under the no_network_popup_fragment tag. Once a
 * connected Wi-Fi network is set and the connectivity broadcast is sent, that popup must go away.
 * popupType returns 0 when the fragment is absent or not added, so both waits poll the same
 * helper.
 */
package com.prineto.auth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.prineto.start.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

    @After
    public void tearDown() throws Exception {
        // Closes the launched app so the next test starts from a fresh launch.
        AppStart.closeAll();
    }

    @Test
    public void splashScreenShowsTheNoNetworkPopupUntilTheConnectionReturns() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // Set before launch so the app finds no connection from its first check.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppStart app = AppStart.launch();
        assertTrue(app.runUntil(() -> popupType(app) == 31, 3000));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast tells the app's connectivity listeners that the network changed, so they
        // can check again.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(app.runUntil(() -> popupType(app) == 0, 3000));
    }

    private static int popupType(AppStart app) {
        Fragment popup = ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("no_network_popup_fragment");
        return popup == null || !popup.isAdded() ? 0 : popup.getArguments().getInt("info_popup_type");
    }
}
