package com.prineto.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    private static final String EMAIL = "ann@mail.example", PASSWORD = "secret123";
    private AppStart app;

    @Before
    public void setUp() throws Exception {
        BackendServer.startOnce();
        BackendServer.reset();
        // ButterKnife ignores clicks until a click's re-enabling post has run; one left queued by
        // an earlier test is dropped with its looper.
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
    }

    @After
    public void tearDown() {
        if (AgoraServiceWrapper.getInstance() != null)
            AgoraServiceWrapper.getInstance().logout();
    }

    @Test
    public void newEmailSignsUpAndGoesThroughTheIntroGuideToTheWizard() throws Exception {
        launch();
        click(R.id.btn_personal_login);
        assertTrue(until(() -> app.fragments().contains("SignUpFragment")));
        enter("new@mail.example", PASSWORD, R.id.sign_up_text_view);
        assertTrue(until(() -> app.fragments().contains("IntroGuideFragment")));
        assertEquals("new@mail.example", settings().getValue("username", null));
        assertEquals(PASSWORD, settings().getValue("password", null));
        click(R.id.tv_intro_guide_skip);
        assertTrue(until(() -> app.current() instanceof BackstageActivity));
        assertEquals(5, app.current().getIntent().getIntExtra("view_index", 0));
    }

    @Test
    public void signUpAndSignInShowTheirFieldAndAccountErrors() throws Exception {
        finishedAccount();
        launch();
        click(R.id.btn_personal_login);
        assertTrue(until(() -> app.fragments().contains("SignUpFragment")));
        enter("", "short", R.id.sign_up_text_view);
        assertEquals(string(R.string.error_email), hint(R.id.email_edit_text_view));
        assertEquals(string(R.string.error_password), hint(R.id.password_edit_text_view));
        enter("ann@mail", PASSWORD, R.id.sign_up_text_view);
        assertEquals(string(R.string.error_email), hint(R.id.email_edit_text_view));
        assertEquals(string(R.string.hint_password_create), hint(R.id.password_edit_text_view));
        enter(EMAIL, PASSWORD, R.id.sign_up_text_view);
        assertTrue(until(() -> shows(R.string.error_account_exists)));

        TextView signInLink = app.current().findViewById(R.id.already_account_text_view);
        Spanned link = (Spanned) signInLink.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(signInLink);
        assertTrue(until(() -> app.fragments().contains("SignInFragment")));
        enter(EMAIL, "wrong-password", R.id.sign_in_text_view);
        assertTrue(until(() -> shows(R.string.error_auth_failed)));
        enter("bob@mail.example", PASSWORD, R.id.sign_in_text_view);
        assertTrue(until(() -> shows(R.string.user_not_found)));
        assertEquals(false, settings().getValue("is_personal_logged_in", false));
    }

    @Test
    public void signInReachesTheDashboardOfAFinishedAccount() throws Exception {
        signInToDashboard();
        assertEquals(Lookup.LoginType.PRINETO.getValue(), settings().getValue("LOGIN_TYPE", null));
    }

    @Test
    public void laterStartGoesFromTheSplashScreenToTheDashboardAndSignalling() throws Exception {
        signInToDashboard();
        app = AppStart.launch();
        assertTrue(until(() -> {
            assertFalse(app.fragments().contains("LoginFragment") || app.fragments().contains("IntroGuideFragment"));
            return app.fragments().contains("DashboardFragment");
        }));
        assertEquals(EMAIL, DataProvider.getInstance().getUserAccount().getEmail());
        assertEquals(1, AgoraServiceWrapper.getInstance().isLoggedIn());
        // Another client logging in under the user's account takes the app's client offline.
        AgoraAPIOnlySignal other = AgoraAPIOnlySignal.getInstance(app.current(), AgoraServiceWrapper.Credential.APP_ID);
        other.login2(AgoraServiceWrapper.Credential.APP_ID, EMAIL, "", 0, "", 60, 5);
        assertEquals(0, AgoraServiceWrapper.getInstance().isLoggedIn());
        other.logout();
    }

    @Test
    public void serverLoginAnswerIsKeptInTheUserDataAcrossANewProcess() throws Exception {
        long userId = signInToDashboard();
        // The next process starts without a network, so only the stored data can hold the answer.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app = AppStart.launch();
        DataProvider data = DataProvider.getInstance();
        assertEquals(Lookup.AccountStatus.ACTIVE.getValue(), data.getUserAccount().getAccountStatusType());
        assertEquals(EMAIL, data.getUserAccount().getEmail());
        assertEquals("Ann", data.getUserProfile().getFirstName());
        assertEquals("1990-05-01", data.getUserProfile().getDateOfBirth());
        assertEquals(userId, data.getUserPreferences().getUserID());
        assertEquals(45, data.getUserPreferences().getAgeMax());
        assertEquals(Lookup.AccountStatus.ACTIVE.getValue(), data.getUserActivity().getAccountStatusType());
    }

    @Test
    public void logoutReturnsToTheLoginScreen() throws Exception {
        signInToDashboard();
        openLogoutOptions(R.id.btn_negative);
        popupButton(R.id.btn_positive).performClick();
        assertTrue(until(() -> app.current() instanceof LauncherActivity && app.fragments().contains("LoginFragment")));
        assertEquals(false, settings().getValue("is_personal_logged_in", true));
    }

    @Test
    public void deleteAccountDeactivatesItSoSigningUpAgainMakesANewAccount() throws Exception {
        long oldId = signInToDashboard();
        openLogoutOptions(R.id.btn_positive);
        popupButton(R.id.btn_positive).performClick();
        assertTrue(until(() -> app.current() instanceof LauncherActivity && app.fragments().contains("LoginFragment")));
        assertEquals("", settings().getValue("username", null));
        click(R.id.btn_personal_login);
        assertTrue(until(() -> app.fragments().contains("SignUpFragment")));
        enter(EMAIL, PASSWORD, R.id.sign_up_text_view);
        assertTrue(until(() -> app.current() instanceof BackstageActivity));
        assertNotEquals(oldId, DataProvider.getInstance().getUserAccount().getUserID());
    }

    /** Signs in with the email and password of a finished account; answers its user id. */
    private long signInToDashboard() throws Exception {
        long userId = finishedAccount();
        launch();
        click(R.id.btn_personal_login);
        assertTrue(until(() -> app.fragments().contains("SignUpFragment")));
        TextView signInLink = app.current().findViewById(R.id.already_account_text_view);
        Spanned link = (Spanned) signInLink.getText();
        link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(signInLink);
        assertTrue(until(() -> app.fragments().contains("SignInFragment")));
        enter(EMAIL, PASSWORD, R.id.sign_in_text_view);
        assertTrue(until(() -> app.fragments().contains("IntroGuideFragment")));
        click(R.id.tv_intro_guide_skip);
        assertTrue(until(() -> app.fragments().contains("DashboardFragment")));
        assertEquals(userId, DataProvider.getInstance().getUserAccount().getUserID());
        return userId;
    }

    /** Swipes to the backstage page, taps logout and picks an option of the first popup. */
    private void openLogoutOptions(int option) {
        ((ViewPager) app.current().findViewById(R.id.viewPager_dashboard)).setCurrentItem(0);
        assertTrue(until(() -> app.current().findViewById(R.id.btn_logout) != null));
        click(R.id.btn_logout);
        popupButton(option).performClick();
    }

    private View popupButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    /** An account made the way the app makes one: sign-up, the wizard's answers, the profile video. */
    private long finishedAccount() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        JSONObject login = call(l -> RestMethods.login3(context, EMAIL, PASSWORD, Lookup.LoginType.PRINETO.getValue(), l));
        long userId = login.getJSONArray("userAccount").getJSONObject(0).getLong("userID");
        DataProvider.getInstance().getUserAccount().setUserID(userId);
        TempSettings wizard = new TempSettings();
        wizard.setFirstName("Ann");
        wizard.setDateOfBirth("1990-05-01");
        wizard.setAgeMin(25);
        wizard.setAgeMax(45);
        wizard.setAccountStatusType(Lookup.AccountStatus.UNVERIFIED.getValue());
        DataProvider.getInstance().setTempSettings(wizard);
        call(l -> RestMethods.updateSettings(context, l));
        assertTrue(call(l -> RestMethods.updateUserProfile(context, l)).getBoolean("status"));
        return userId;
    }

    private interface Request {
        void send(VolleyResponseListener listener) throws Exception;
    }

    private static JSONObject call(Request request) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        request.send(new VolleyResponseListener() {
            public void onResponse(Object response) { answer.set(response); }
            public void onError(String message) { answer.set(message); }
        });
        for (int i = 0; i < 2000 && answer.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        return new JSONObject(answer.get().toString());
    }

    private void launch() throws Exception {
        app = AppStart.launch();
        assertTrue(until(() -> app.fragments().contains("LoginFragment")));
    }

    /** Runs the app until the condition holds; the system reports the services the app has running. */
    private boolean until(BooleanSupplier condition) {
        return app.runUntil(() -> {
            List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
            for (String name : app.services.keySet()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
                running.add(info);
            }
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(running);
            return condition.getAsBoolean();
        }, 30000);
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enter(String email, String password, int button) {
        ((EditText) app.current().findViewById(R.id.email_edit_text_view)).setText(email);
        ((EditText) app.current().findViewById(R.id.password_edit_text_view)).setText(password);
        click(button);
    }

    private String hint(int id) {
        return ((EditText) app.current().findViewById(id)).getHint().toString();
    }

    private boolean shows(int text) {
        return app.texts().contains(string(text));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static SettingsController settings() {
        return SettingsController.getInstance(RuntimeEnvironment.getApplication());
    }
}
