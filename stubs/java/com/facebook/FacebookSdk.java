// Stand-in for the Facebook SDK entry point: keeps the app context, the sign-in identity file and
// the worker that runs requests off the main thread.
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class FacebookSdk {
    static Context context;

    private FacebookSdk() {}

    /** Keeps the context and restores the token saved by an earlier login. */
    public static synchronized void sdkInitialize(Context applicationContext) {
        context = applicationContext.getApplicationContext();
        AccessToken.load();
    }

    /** Runs work on a worker thread; its result is handed back with onMain. */
    public static void inBackground(Runnable work) {
        Thread t = new Thread(work, "FacebookSdk");
        t.setDaemon(true);
        t.start();
    }

    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The identity that signs in: the properties file named by -Dfacebook.identity. */
    public static Properties identity() throws IOException {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("facebook.identity", "stubs/facebook.properties"))) {
            p.load(in);
        }
        return p;
    }
}
