/*
 * Drives the app through Phone and AppStart against a stub backend, one phone id throughout. Each
 * test first builds any account it needs with the same RestMethods calls the app uses, through
 * call. It then launches the app, taps and types on the current activity, and waits with runUntil
 * for fragments, texts or activities. Together the tests cover sign-up, field and account errors,
 * rotation during a request, sign-in, later starts, the data kept across processes, logout and
 * account deletion. assertSignallingLoggedInAs probes the signalling login from a second client.
 */
package com.prineto.auth;

import static com.prineto.start.Phone.clickLink;
import static com.prineto.start.Phone.fillIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.prineto.R;
import com.prineto.activities.BackstageActivity;
import com.prineto.activities.LauncherActivity;
import com.prineto.controllers.AppController;
import com.prineto.controllers.SettingsController;
import com.prineto.dataproviders.DataProvider;
import com.prineto.dataproviders.Lookup;
import com.prineto.dataproviders.TempSettings;
import com.prineto.listeners.VolleyResponseListener;
import com.prineto.network.RestMethods;
import com.prineto.services.AgoraServiceWrapper;
import com.prineto.start.AppStart;
import com.prineto.start.Phone;

import io.agora.AgoraAPIOnlySignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    /**
     * DEVICE is given to Phone.prepare and to every launch, so later launches in a test are the
     * same phone.
     */
    private static final String EMAIL = "ann@mail.example", PASSWORD = "secret123", DEVICE = "356938035643809";
    /**
     * Replaced by each launch. The helpers always act on the latest one.
     */
    private AppStart app;

    @Before
    public void setUp() throws Exception {
        BackendServer.startOnce();
        BackendServer.reset();
        // The phone's id is used before the app's start, by the accounts made beforehand.
        Phone.prepare(DEVICE);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the app's activities, then logs the signalling client out if one was made.
        AppStart.closeAll();
        if (AgoraServiceWrapper.getInstance() != null)
            AgoraServiceWrapper.getInstance().logout();
    }

    @Test
    public void newEmailSignsUpAndGoesThroughTheIntroGuideToTheWizard() throws Exception {
        launch();
        click(R.id.btn_personal_login);
        // Each wait polls for up to 30000, the same limit used everywhere in this class.
        assertTrue(app.runUntil(() -> app.fragments().contains("SignUpFragment"), 30000));
        enter("new@mail.example", PASSWORD, R.id.sign_up_text_view);
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 30000));
        assertEquals("new@mail.example", settings().getValue("username", null));
        assertEquals(PASSWORD, settings().getValue("password", null));
        click(R.id.tv_intro_guide_skip);
        assertTrue(app.runUntil(() -> app.current() instanceof BackstageActivity, 30000));
        // getIntExtra falls back to 0, so the extra must be present to read 5.
        assertEquals(5, app.current().getIntent().getIntExtra("view_index", 0));
    }

    @Test
    public void signUpAndSignInShowTheirFieldAndAccountErrors() throws Exception {
        // EMAIL must exist for the later sign-up to fail with the account-exists message.
        finishedAccount();
        launch();
        click(R.id.btn_personal_login);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignUpFragment"), 30000));
        // An empty email and the password "short" are both refused, and each error is shown as its
        // field's hint.
        enter("", "short", R.id.sign_up_text_view);
        assertEquals(string(R.string.error_email), hint(R.id.email_edit_text_view));
        assertEquals(string(R.string.error_password), hint(R.id.password_edit_text_view));
        // "ann@mail" has no dot in its domain, so the email check fails. The valid password brings
        // back the create hint.
        enter("ann@mail", PASSWORD, R.id.sign_up_text_view);
        assertEquals(string(R.string.error_email), hint(R.id.email_edit_text_view));
        assertEquals(string(R.string.hint_password_create), hint(R.id.password_edit_text_view));
        enter(EMAIL, PASSWORD, R.id.sign_up_text_view);
        assertTrue(app.runUntil(() -> shows(R.string.error_account_exists), 30000));

        clickLink(app, R.id.already_account_text_view);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignInFragment"), 30000));
        enter(EMAIL, "wrong-password", R.id.sign_in_text_view);
        assertTrue(app.runUntil(() -> shows(R.string.error_auth_failed), 30000));
        enter("bob@mail.example", PASSWORD, R.id.sign_in_text_view);
        assertTrue(app.runUntil(() -> shows(R.string.user_not_found), 30000));
        // Reads false whether false was stored or nothing was.
        assertEquals(false, settings().getValue("is_personal_logged_in", false));
    }

    @Test
    public void answersArrivingAfterTheSignUpOrSignInScreenTurnedLeaveTheNewScreenWorking() throws Exception {
        finishedAccount();
        launch();
        click(R.id.btn_personal_login);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignUpFragment"), 30000));
        // clickAndTurn does not type, so the fields are filled first.
        fillIn(app, EMAIL, PASSWORD);
        // The first answer lands after the activity was made again. The next enter checks that the
        // new screen still takes input.
        clickAndTurn(R.id.sign_up_text_view);
        enter(EMAIL, PASSWORD, R.id.sign_up_text_view);
        assertTrue(app.runUntil(() -> shows(R.string.error_account_exists), 30000));
        clickLink(app, R.id.already_account_text_view);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignInFragment"), 30000));
        fillIn(app, EMAIL, PASSWORD);
        clickAndTurn(R.id.sign_in_text_view);
        enter(EMAIL, PASSWORD, R.id.sign_in_text_view);
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 30000));
    }

    @Test
    public void signInReachesTheDashboardOfAFinishedAccount() throws Exception {
        signInToDashboard();
        assertEquals(Lookup.LoginType.PRINETO.getValue(), settings().getValue("LOGIN_TYPE", null));
    }

    @Test
    public void laterStartGoesFromTheSplashScreenToTheDashboardAndSignalling() throws Exception {
        signInToDashboard();
        app = Phone.launch(DEVICE);
        assertTrue(app.runUntil(() -> {
            // The assertion runs on every poll, so the test fails as soon as the login or intro
            // screen appears on the way.
            assertFalse(app.fragments().contains("LoginFragment") || app.fragments().contains("IntroGuideFragment"));
            return app.fragments().contains("DashboardFragment");
        }, 30000));
        assertEquals(EMAIL, DataProvider.getInstance().getUserAccount().getEmail());
        assertSignallingLoggedInAs(EMAIL);
    }

    @Test
    public void laterStartTurnedOnTheSplashScreenStillReachesTheDashboard() throws Exception {
        signInToDashboard();
        app = Phone.launch(DEVICE);
        // Turned within the half second the splash screen waits before it checks the account.
        turn();
        assertTrue(app.runUntil(() -> app.fragments().contains("DashboardFragment"), 30000));
    }

    @Test
    public void serverLoginAnswerIsKeptInTheUserDataAcrossANewProcess() throws Exception {
        long userId = signInToDashboard();
        // The next process starts without a network, so only the stored data can hold the answer.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // A new launch after a sign-in, with the connectivity manager reporting no active network.
        app = Phone.launch(DEVICE);
        DataProvider data = DataProvider.getInstance();
        // The wizard sent UNVERIFIED, so ACTIVE must come from what the sign-in stored.
        assertEquals(Lookup.AccountStatus.ACTIVE.getValue(), data.getUserAccount().getAccountStatusType());
        assertEquals(EMAIL, data.getUserAccount().getEmail());
        assertEquals("Ann", data.getUserProfile().getFirstName());
        assertEquals("1990-05-01", data.getUserProfile().getDateOfBirth());
        assertEquals(userId, data.getUserPreferences().getUserID());
        // 45 is the wizard's age maximum from finishedAccount.
        assertEquals(45, data.getUserPreferences().getAgeMax());
        assertEquals(Lookup.AccountStatus.ACTIVE.getValue(), data.getUserActivity().getAccountStatusType());
    }

    @Test
    public void logoutReturnsToTheLoginScreenAndTheNextAccountSignsInToTheSignalling() throws Exception {
        signInToDashboard();
        // Negative button on the first popup, then the second popup's positive button, as opposed
        // to the positive pair the delete test uses.
        openLogoutOptions(R.id.btn_negative);
        popupButton(R.id.btn_positive).performClick();
        assertTrue(app.runUntil(() -> app.current() instanceof LauncherActivity && app.fragments().contains("LoginFragment"), 30000));
        // The default true would show if nothing were stored, so false was written.
        assertEquals(false, settings().getValue("is_personal_logged_in", true));
        // Other phones find the old account offline; the next account signs in under its own name.
        assertEquals(0, AgoraServiceWrapper.getInstance().isLoggedIn());
        click(R.id.btn_personal_login);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignUpFragment"), 30000));
        enter("greta@mail.example", PASSWORD, R.id.sign_up_text_view);
        // app.describe() is the failure message, showing the app's state when the wait runs out.
        assertTrue(app.describe(), app.runUntil(() -> app.fragments().contains("FirstNameFragment"), 30000));
        assertSignallingLoggedInAs("greta@mail.example");
    }

    @Test
    public void deleteAccountDeactivatesItSoSigningUpAgainMakesANewAccount() throws Exception {
        long oldId = signInToDashboard();
        // The server's logout answer shows the splash screen again (event 2), and then the login (3).
        java.util.List<Integer> events = new java.util.concurrent.CopyOnWriteArrayList<>();
        AppController.getInstance().addAppEventListener(event -> events.add(event.getEventType()));
        openLogoutOptions(R.id.btn_positive);
        popupButton(R.id.btn_positive).performClick();
        // Needs a 3 after the first 2. Example: [3, 2, 3] gives 2 > 1 and passes, while [3, 2]
        // gives 0 > 1 and waits on.
        assertTrue(app.runUntil(() -> events.contains(2) && events.lastIndexOf(3) > events.indexOf(2)
                && app.current() instanceof LauncherActivity && app.fragments().contains("LoginFragment"), 30000));
        // The stored username is cleared to an empty string, not removed.
        assertEquals("", settings().getValue("username", null));
        assertEquals(0, AgoraServiceWrapper.getInstance().isLoggedIn());
        click(R.id.btn_personal_login);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignUpFragment"), 30000));
        enter(EMAIL, PASSWORD, R.id.sign_up_text_view);
        assertTrue(app.runUntil(() -> app.current() instanceof BackstageActivity, 30000));
        // Signing up with the same email yields a new user id.
        assertNotEquals(oldId, DataProvider.getInstance().getUserAccount().getUserID());
    }

    /** Signs in with the email and password of a finished account; answers its user id. */
    private long signInToDashboard() throws Exception {
        long userId = finishedAccount();
        launch();
        click(R.id.btn_personal_login);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignUpFragment"), 30000));
        clickLink(app, R.id.already_account_text_view);
        assertTrue(app.runUntil(() -> app.fragments().contains("SignInFragment"), 30000));
        enter(EMAIL, PASSWORD, R.id.sign_in_text_view);
        assertTrue(app.runUntil(() -> app.fragments().contains("IntroGuideFragment"), 30000));
        click(R.id.tv_intro_guide_skip);
        assertTrue(app.runUntil(() -> app.fragments().contains("DashboardFragment"), 30000));
        // The app's account must carry the id the server gave in finishedAccount.
        assertEquals(userId, DataProvider.getInstance().getUserAccount().getUserID());
        return userId;
    }

    /** The app's client is logged in under the account: another client logging in under it takes the app's offline. */
    private void assertSignallingLoggedInAs(String account) {
        // isLoggedIn answers 1 or 0.
        assertEquals(1, AgoraServiceWrapper.getInstance().isLoggedIn());
        AgoraAPIOnlySignal other = AgoraAPIOnlySignal.getInstance(app.current(), AgoraServiceWrapper.Credential.APP_ID);
        // A second client logs in under the same account, which the assertion below expects to
        // drop the app's client.
        other.login2(AgoraServiceWrapper.Credential.APP_ID, account, "", 0, "", 60, 5);
        assertEquals(0, AgoraServiceWrapper.getInstance().isLoggedIn());
        // The second client is logged out so it does not stay signed in after the check.
        other.logout();
    }

    /** Swipes to the backstage page, taps logout and picks an option of the first popup. */
    private void openLogoutOptions(int option) {
        ((ViewPager) app.current().findViewById(R.id.viewPager_dashboard)).setCurrentItem(0);
        // The page's views may not exist right after the switch, so the wait looks for the button.
        assertTrue(app.runUntil(() -> app.current().findViewById(R.id.btn_logout) != null, 30000));
        click(R.id.btn_logout);
        popupButton(option).performClick();
    }

    private View popupButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog was already dismissed.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    /** An account made the way the app makes one: sign-up, the wizard's answers, the profile video. */
    private long finishedAccount() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        JSONObject login = call(l -> RestMethods.login3(context, EMAIL, PASSWORD, Lookup.LoginType.PRINETO.getValue(), l));
        // The new user's id is read from the first entry of the answer's userAccount array.
        long userId = login.getJSONArray("userAccount").getJSONObject(0).getLong("userID");
        // The two update calls take only the context, so the user id and the wizard's answers
        // reach them through DataProvider.
        DataProvider.getInstance().getUserAccount().setUserID(userId);
        TempSettings wizard = new TempSettings();
        wizard.setFirstName("Ann");
        wizard.setDateOfBirth("1990-05-01");
        wizard.setAgeMin(25);
        wizard.setAgeMax(45);
        wizard.setAccountStatusType(Lookup.AccountStatus.UNVERIFIED.getValue());
        DataProvider.getInstance().setTempSettings(wizard);
        call(l -> RestMethods.updateSettings(context, l));
        // Only the profile update's status is checked.
        assertTrue(call(l -> RestMethods.updateUserProfile(context, l)).getBoolean("status"));
        return userId;
    }

    private interface Request {
        void send(VolleyResponseListener listener) throws Exception;
    }

    private static JSONObject call(Request request) throws Exception {
        // Holds either the answer object or the error message, whichever arrives first.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.send(new VolleyResponseListener() {
            public void onResponse(Object response) { answer.set(response); }
            public void onError(String message) { answer.set(message); }
        });
        // At most 2000 rounds, each advancing the main looper by 50 ms and sleeping 5 ms so
        // background threads can run. If nothing arrives, answer stays null and toString throws a
        // NullPointerException.
        for (int i = 0; i < 2000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        // An error message that is not JSON makes the JSONObject constructor throw.
        return new JSONObject(answer.get().toString());
    }

    private void launch() throws Exception {
        app = Phone.launch(DEVICE);
        // Each launch waits for the login screen before the test goes on.
        assertTrue(app.runUntil(() -> app.fragments().contains("LoginFragment"), 30000));
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
        // Runs the tasks the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the button and turns the phone before the server's answer is handled; runs on. */
    private void clickAndTurn(int button) {
        app.current().findViewById(button).performClick();
        turn();
        app.run(2000);
    }

    /** Turns the phone: the shown activity is made again, as on a rotation. */
    private void turn() {
        // recreate makes the last activity in the list again, as a configuration change would.
        app.activities.get(app.activities.size() - 1).recreate();
    }

    private void enter(String email, String password, int button) {
        fillIn(app, email, password);
        click(button);
    }

    private String hint(int id) {
        // The sign-up and sign-in screens show their field errors as the field's hint.
        return ((EditText) app.current().findViewById(id)).getHint().toString();
    }

    private boolean shows(int text) {
        // Matches the whole resource string among the texts on screen.
        return app.texts().contains(string(text));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SettingsController settings() {
        // Built from the application context, as the app's own settings are.
        return SettingsController.getInstance(RuntimeEnvironment.getApplication());
    }
}
