/*
 * Connects the image and text fields of IntroGuideDetailFragment to views in the inflated layout,
 * and sets them back to null on unbind.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.R;

public class IntroGuideDetailFragment_ViewBinding implements Unbinder {
  private IntroGuideDetailFragment target;

  @UiThread
  public IntroGuideDetailFragment_ViewBinding(IntroGuideDetailFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has a different type, and its
    // message names the field.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.info_text_view, "field 'mTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroGuideDetailFragment target = this.target;
    // The first unbind clears target, so a second call ends up here and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mImageView = null;
    target.mTextView = null;
  }
}
