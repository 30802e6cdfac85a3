package com.prineto.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.prineto.R;
import com.prineto.activities.BackstageActivity;
import com.prineto.controllers.SettingsController;
import com.prineto.start.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EmailAccountTest {

    private AppStart app;

    @Before
    public void setUp() {
        BackendServer.reset();
    }

    @Test
    public void newEmailSignsUpAndGoesThroughTheIntroGuideToTheWizard() throws Exception {
        launch();
        click(R.id.btn_personal_login);
        assertTrue(until(() -> app.fragments().contains("SignUpFragment")));
        enter("new@mail.example", "secret123", R.id.sign_up_text_view);
        assertTrue(until(() -> app.fragments().contains("IntroGuideFragment")));
        assertEquals("new@mail.example", settings().getValue("username", null));
        assertEquals("secret123", settings().getValue("password", null));
        click(R.id.tv_intro_guide_skip);
        assertTrue(until(() -> app.current() instanceof BackstageActivity));
        assertEquals(5, app.current().getIntent().getIntExtra("view_index", 0));
    }

    private void launch() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(context.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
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
        }, 8000);
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
    }

    private void enter(String email, String password, int button) {
        ((EditText) app.current().findViewById(R.id.email_edit_text_view)).setText(email);
        ((EditText) app.current().findViewById(R.id.password_edit_text_view)).setText(password);
        click(button);
    }

    private static SettingsController settings() {
        return SettingsController.getInstance(RuntimeEnvironment.getApplication());
    }
}
