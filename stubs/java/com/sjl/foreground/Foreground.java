package com.sjl.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for the Foreground library: the app is in the foreground while one of its activities
 * is resumed, counted through ActivityLifecycleCallbacks.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground sInstance;
    private Application mApplication;
    private int mResumed;

    /** Starts counting for application; a new application (e.g. a new process) starts anew. */
    public static synchronized Foreground init(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new Foreground();
            sInstance.mApplication = application;
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public static Foreground get() {
        if (sInstance == null)
            throw new IllegalStateException("Foreground is not initialised, call init first");
        return sInstance;
    }

    public boolean isForeground() {
        return mResumed > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mResumed > 0)
            mResumed--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
