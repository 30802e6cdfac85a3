/*
 * Robolectric tests drive the app's Facebook login button on a launched phone against the stub
 * backend. setUp starts the backend once per run and resets it per test. tearDown closes the app,
 * logs out of Facebook and of the app's signalling, and clears the facebook.identity property so
 * one test's identity cannot leak into another. The first test follows sign-in through the intro
 * guide and the setup wizard and reads the saved profile back from the backend; the second writes
 * its own under-18 identity and expects a popup instead of the intro guide. Each test must call
 * launchAndClickFacebookLogin first, since that sets app.
 */
package com.prineto.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.facebook.login.LoginManager;
import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.start.AppStart;
import com.prineto.start.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    /**
     * Set by launchAndClickFacebookLogin; the helpers and the polling lambdas read it, so they
     * only work after that call.
     */
    private AppStart app;

    @Before
    public void setUp() throws Exception {
        BackendServer.startOnce();
        // Reset per test so data written by an earlier test is not seen here.
        BackendServer.reset();
    }

    @After
    public void tearDown() throws Exception {
        AppStart.closeAll();
        LoginManager.getInstance().logOut();
        System.clearProperty("facebook.identity");
        // The app's signalling wrapper may never have been created, so it is only logged out when
        // present.
        if (AgoraServiceWrapper.getInstance() != null)
            AgoraServiceWrapper.getInstance().logout();
    }

    @Test
    public void facebookIdentitySignsInAndKeepsItsNameAndBirthDate() throws Exception {
        launchAndClickFacebookLogin();
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 30000));
        // Login type and username are read from the app's settings with null as default, so a
        // missing value fails the comparison.
        assertEquals(Lookup.LoginType.FACEBOOK.getValue(), settings().getValue("LOGIN_TYPE", null));
        assertEquals("jane.doe@example.com", settings().getValue("username", null));
        app.current().findViewById(R.id.tv_intro_guide_skip).performClick();
        // The server login keeps Facebook's name and birth date: the wizard starts at the gender step.
        assertTrue(app.runUntil(() -> app.fragments().contains("GenderFragment"), 30000));
        assertEquals("jane.doe@example.com", DataProvider.getInstance().getUserAccount().getEmail());
        // Clicks each id in this order through the wizard, btn_female twice, then saves.
        for (int id : new int[] {R.id.btn_female, R.id.btn_female, R.id.btn_world, R.id.textView_save_settings}) {
            Phone.click(app, id);
        }
        assertTrue(app.runUntil(() -> app.fragments().contains("VideoRecordingFragment"), 5000));
        // Looks up user 1 as user 1 and takes the first userProfile entry.
        JSONObject jane = Phone.post("findUserByID", "paramMyUserID", "1", "paramSearchUserID", "1")
                .getJSONArray("userProfile").getJSONObject(0);
        // First name and birth date are joined into one string so a failure shows both values.
        assertEquals("Jane 1990-07-04", jane.getString("firstName") + " " + jane.getString("dateOfBirth"));
    }

    @Test
    public void userUnder18GetsTheAgeLimitPopup() throws Exception {
        File identity = File.createTempFile("facebook", ".properties");
        identity.deleteOnExit();
        // A birthday exactly 17 years before today in month/day/year form, so the user is 17
        // whatever the current date.
        String birthday = LocalDate.now().minusYears(17).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        // Writes the identity as a properties file; the system property set next points to it.
        Files.write(identity.toPath(), ("id=100000000000002\nemail=kid@example.com\nfirst_name=Kid\nbirthday=" + birthday).getBytes());
        System.setProperty("facebook.identity", identity.getPath());
        launchAndClickFacebookLogin();
        // The popup of type 32 must appear, and the intro guide must not have come up.
        assertTrue(app.runUntil(() -> popupType() == 32, 30000));
        assertFalse(app.fragments().contains("IntroGuideFragment"));
    }

    /**
     * Reads the type stored in the info_popup fragment's arguments; 0 stands for no popup (not
     * found by tag, or not yet added), which lets callers poll for a given type.
     */
    private int popupType() {
        Fragment popup = ((FragmentActivity) app.current()).getSupportFragmentManager().findFragmentByTag("info_popup");
        return popup == null || !popup.isAdded() ? 0 : popup.getArguments().getInt("info_popup_type");
    }

    private void launchAndClickFacebookLogin() throws Exception {
        // Launches with a fixed device id and waits for the login screen before clicking.
        app = Phone.launch("356938035643809");
        assertTrue(app.runUntil(() -> app.fragments().contains("LoginFragment"), 30000));
        app.current().findViewById(R.id.btn_facebook_login).performClick();
        // Idling the main looper runs the work the click posted before the caller starts polling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SettingsController settings() {
        return SettingsController.getInstance(RuntimeEnvironment.getApplication());
    }
}
