/*
 * Binds the splash fragment's loading image from the inflated view and clears it again.
 * ButterKnife.bind creates it, and the fragment keeps it as its Unbinder.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.R;

public class SplashScreenFragment_ViewBinding implements Unbinder {
  private SplashScreenFragment target;

  @UiThread
  public SplashScreenFragment_ViewBinding(SplashScreenFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not an ImageView; the quoted text names
    // the field in that error.
    target.mSplashLoadingImageView = Utils.findRequiredViewAsType(source, R.id.imgView_splash_loading, "field 'mSplashLoadingImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashScreenFragment target = this.target;
    // A second unbind throws, because the target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSplashLoadingImageView = null;
  }
}
