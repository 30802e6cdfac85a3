/*
 * Base class for the app's fragments. app() gives access to the AppController singleton, and
 * setKeepScreenOn forwards to the root view. Its lifecycle overrides only pass through to the
 * support Fragment.
 */
package com.prineto.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;

import com.prineto.controllers.AppController;

public abstract class BaseFragment extends Fragment {
    public BaseFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setKeepScreenOn(boolean state) {
        // getView() is null before onCreateView and after the view is destroyed; the call is
        // ignored then.
        if (this.getView() != null) {
            getView().setKeepScreenOn(state);
        }
    }

    /**
     * Get the app instance
     *
     * @return app instance
     */
    AppController app() {
        // Every call returns the shared AppController instance, so subclasses can use it from
        // callbacks after their activity has finished.
        return AppController.getInstance();
    }

    @CallSuper
    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        }
    }

    @CallSuper
    @Override
    public void onStop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        }
        super.onStop();
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        }
    }

    @CallSuper
    @Override
    public void onPause() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        }
        super.onPause();
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
