package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Instance ID: a generated token, kept across runs in the app's
 * SharedPreferences file "firebase" (key "token"). No cloud service. A new token starts the
 * app's service for the token event.
 */
public class FirebaseInstanceId {

    public static final String PREFS = "firebase";

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized String getToken() {
        Application app = currentApplication();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes)
                sb.append(String.format("%02x", b));
            token = sb.toString();
            prefs.edit().putString("token", token).apply();
            notifyTokenRefresh(app);
        }
        return token;
    }

    /** Starts the app's service registered for the token event, as the SDK does on a new token. */
    private static void notifyTokenRefresh(Application app) {
        Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        if (service != null)
            app.startService(event.setClassName(app, service.serviceInfo.name));
    }

    /** The running application, as the real SDK finds it without being handed a context. */
    public static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
