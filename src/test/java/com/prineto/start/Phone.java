package com.prineto.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.prineto.R;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** What the tests do as the phone, its user and the other users' phones, around the app's start. */
public final class Phone {

    private Phone() {
    }

    /** Starts the app, as a new process, on a phone made ready by {@link #prepare}. */
    public static AppStart launch(String deviceId) throws Exception {
        prepare(deviceId);
        return AppStart.launch();
    }

    /**
     * The phone and its user before the app starts: the permissions the launcher asks for granted,
     * the phone's device id, ButterKnife's click debounce reset (a re-enabling post left queued by an
     * earlier test is dropped with its looper).
     */
    public static void prepare(String deviceId) throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        java.lang.reflect.Field debounce = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.set(null, true);
    }

    /** A form POST to the backend, as another phone's app sends it; answers the backend's JSON. */
    public static JSONObject post(String method, String... keyValues) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL("https://api.server.example:7007/" + method).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Types the email and password into the shown sign-up or sign-in form. */
    public static void fillIn(AppStart app, String email, String password) {
        ((EditText) app.current().findViewById(R.id.email_edit_text_view)).setText(email);
        ((EditText) app.current().findViewById(R.id.password_edit_text_view)).setText(password);
    }

    /** Taps the link in the text view of that id (its first clickable span). */
    public static void clickLink(AppStart app, int id) {
        TextView view = app.current().findViewById(id);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** Clicks the view of that id and runs the app for 100 ms. */
    public static void click(AppStart app, int id) {
        app.current().findViewById(id).performClick();
        app.run(100);
    }
}
