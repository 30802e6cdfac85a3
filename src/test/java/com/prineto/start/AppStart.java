package com.prineto.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.volley.RequestQueue;
import com.prineto.activities.LauncherActivity;
import com.prineto.controllers.RestController;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.RtcEngine;
import stubs.backend.BackendServer;

/**
 * The host's part of starting the app under Robolectric: the backend stand-in, then the launcher
 * activity from the manifest, the main looper run for a while, and what the screen shows.
 * Activities and services the app starts are followed, as a phone would run them.
 */
public class AppStart {

    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId = 0;
    private static final List<AppStart> LAUNCHED = new ArrayList<>();

    /** The app's singletons: a new start is a new process, so they begin empty. */
    private static final String[] SINGLETONS = {"controllers.NotificationController", "controllers.SettingsController",
            "controllers.CacheController", "controllers.RestController", "controllers.LocationController",
            "dataproviders.DataProvider", "services.AgoraServiceWrapper", "toro.Toro"};

    /** Starts the app as a new process would; what it stored in its preferences stays. */
    public static AppStart launch() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName("com.prineto." + name);
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        BackendServer.startOnce();
        AppStart start = new AppStart();
        LAUNCHED.add(start);
        start.reportRunningServices(); // a new process: the services of an earlier start are gone
        start.open(new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class));
        return start;
    }

    /** Creates, starts and resumes the activity the intent names; the one shown before pauses. */
    public Activity open(Intent intent) {
        if (!activities.isEmpty()) {
            stop(activities.get(activities.size() - 1));
        }
        ActivityController<? extends Activity> controller;
        try {
            controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        activities.add(controller);
        controller.setup();
        return controller.get();
    }

    /** Creates the service the intent names on its first start, then hands it each start command. */
    public Service startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
            reportRunningServices();
        }
        service.withIntent(intent).startCommand(0, ++startId);
        return service.get();
    }

    public Activity current() {
        return activities.get(activities.size() - 1).get();
    }

    /**
     * Runs the main looper for the given time, in steps, letting the backend's answers arrive,
     * opening the activities the app starts and closing the ones it finishes.
     */
    public void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long done = 0; done < millis; done += 50) {
            looper.idleFor(Duration.ofMillis(50));
            followActivities();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        looper.idle();
        followActivities();
    }

    /**
     * Runs until the condition holds or the time is up; true when it holds. The main looper's clock
     * advances by at most the given time, but the wait also lasts that long in real time, for the
     * work of the backend's and the stand-ins' threads.
     */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        for (long done = 0; done < millis; done += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(100);
        }
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            run(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    /** What ActivityManager.getRunningServices answers: the services this host runs. */
    private void reportRunningServices() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
            running.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running);
    }

    private void followActivities() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = services.remove(next.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                reportRunningServices();
            }
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                open(next);
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                end(controller);
                activities.remove(i);
                if (i == activities.size() && !activities.isEmpty()) {
                    activities.get(activities.size() - 1).start().resume();
                }
            }
        }
    }

    /**
     * Ends every start of this test, for a test's @After: see {@link #close}. The video engines of
     * this test, the app's and the other phones', end with them.
     */
    public static void closeAll() throws Exception {
        for (AppStart start : LAUNCHED) {
            start.close();
        }
        LAUNCHED.clear();
        RtcEngine.destroy();
    }

    /**
     * Ends the app as switching the phone off would: its activities and services are destroyed and
     * the backend requests still under way are cancelled, so that nothing of this start reaches
     * the main looper of the next test.
     */
    private void close() throws Exception {
        for (int i = activities.size() - 1; i >= 0; i--) {
            end(activities.get(i));
        }
        activities.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        java.lang.reflect.Field instance = RestController.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            java.lang.reflect.Field queue = RestController.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            ((RequestQueue) queue.get(instance.get(null))).cancelAll(request -> true);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the activity from wherever it stands in its life to stopped. */
    private static void stop(ActivityController<? extends Activity> controller) {
        Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get());
        if (stage == Stage.RESUMED) {
            controller.pause();
        }
        if (stage == Stage.RESUMED || stage == Stage.PAUSED) {
            controller.stop();
        }
    }

    /** Takes the activity through the rest of its life, from wherever it stands, to destroyed. */
    private static void end(ActivityController<? extends Activity> controller) {
        stop(controller);
        if (!controller.get().isDestroyed()) {
            controller.destroy();
        }
    }

    /** The visible fragments of the current activity, by class name. */
    public List<String> fragments() {
        List<String> names = new ArrayList<>();
        if (current() instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) current()).getSupportFragmentManager().getFragments()) {
                if (fragment != null && fragment.isVisible()) {
                    names.add(fragment.getClass().getSimpleName());
                }
            }
        }
        return names;
    }

    /** The texts of the visible text views and buttons of the current window, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collectTexts(current().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public String describe() {
        return "activity: " + current().getClass().getSimpleName() + "\nfragments: " + fragments()
                + "\ntexts: " + texts();
    }

    /** Draws the current window into a PNG file. */
    public void savePicture(File file) throws Exception {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
