/*
 * Common base for the app's activities. It gives subclasses the AppController singleton through
 * app(). On every resume and pause it writes the is_pause, is_resume and is_killed flags through
 * SettingsController and fires the presence broadcast. Both overrides carry @CallSuper, so
 * subclasses must call super to keep the flags current.
 */
package com.prineto.activities;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.prineto.controllers.AppController;
import com.prineto.controllers.SettingsController;
import com.prineto.utils.Helpers;

public abstract class BaseActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Package-private shortcut used by the activities in this package, both for the listener
	 * registry and for the context that settings calls need.
	 */
	AppController app() {
		return AppController.getInstance();
	}

	@Override
	@CallSuper
	public void onResume() {
		super.onResume();
		Helpers.log(Log.ERROR, "BaseActivity", "[onResume]");
		SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_pause", false);
		SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_resume", true);
		SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_killed", false);

		// The second argument is false here and true in onPause, matching the is_pause flag
		// written just before.
		AppController.getInstance().triggerStateReceiver("com.prineto.PRESENCE_STATE_CHANGE", false);
	}

	@Override
	@CallSuper
	public void onPause() {
		super.onPause();
		Helpers.log(Log.ERROR, "BaseActivity", "[onPause]");
		SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_pause", true);
		SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_resume", false);
		SettingsController.getInstance(app().getContext().getApplicationContext()).setValue("is_killed", false);

		AppController.getInstance().triggerStateReceiver("com.prineto.PRESENCE_STATE_CHANGE", true);
	}
}
