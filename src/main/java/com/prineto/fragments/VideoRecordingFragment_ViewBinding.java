/*
 * Binds six views of the recording fragment and routes the capture button's click through a
 * debouncing listener to onStartVideoRecording. Unbinding nulls every bound field, removes that
 * click listener and forgets the button view. A second unbind throws.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daasuu.ahp.AnimateHorizontalProgressBar;
import com.prineto.R;

public class VideoRecordingFragment_ViewBinding implements Unbinder {
  private VideoRecordingFragment target;

  /**
   * Kept only so that unbind can take the click listener off the button.
   */
  private View captureVideoView;

  @UiThread
  public VideoRecordingFragment_ViewBinding(final VideoRecordingFragment target, View source) {
    this.target = target;

    View view;
    // The view is looked up once and serves both the field and the click listener. The lookup
    // throws if the id is missing, and its message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.capture_video, "field 'mCaptureVideoBtn' and method 'onStartVideoRecording'");
    target.mCaptureVideoBtn = Utils.castView(view, R.id.capture_video, "field 'mCaptureVideoBtn'", Button.class);
    captureVideoView = view;
    // The debouncing listener ignores taps that come in quick succession, and its anonymous class
    // holds the fragment until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartVideoRecording();
      }
    });
    target.mSurfaceFrame = Utils.findRequiredViewAsType(source, R.id.surfaceFrame, "field 'mSurfaceFrame'", FrameLayout.class);
    target.mProgressMessageView = Utils.findRequiredViewAsType(source, R.id.progress_message, "field 'mProgressMessageView'", TextView.class);
    target.mDownArrowImageView = Utils.findRequiredViewAsType(source, R.id.imgView_down, "field 'mDownArrowImageView'", ImageView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.surfaceViewProgressBar, "field 'mProgressBar'", ProgressBar.class);
    // This bar's type comes from an external progress-bar library, so the layout must declare that
    // exact view class or the cast fails.
    target.mDurationProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mDurationProgressbar'", AnimateHorizontalProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoRecordingFragment target = this.target;
    // Guards against a second unbind, when the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCaptureVideoBtn = null;
    target.mSurfaceFrame = null;
    target.mProgressMessageView = null;
    target.mDownArrowImageView = null;
    target.mProgressBar = null;
    target.mDurationProgressbar = null;

    // Removing the listener breaks the button's link to the fragment held in its closure.
    captureVideoView.setOnClickListener(null);
    captureVideoView = null;
  }
}
