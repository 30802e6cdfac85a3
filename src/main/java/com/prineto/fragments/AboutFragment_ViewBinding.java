/*
 * Connects AboutFragment's layout to its fields and handlers. It sets the play button, contact
 * text and video frame fields, and routes clicks on the play and close buttons to onClickPlayerBtn
 * and onClose. unbind reverses all of this.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View playVideoBtnView;

  private View closeBtnView;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.btn_play_video, "field 'mPlayVideoBtn' and method 'onClickPlayerBtn'");
    target.mPlayVideoBtn = Utils.castView(view, R.id.btn_play_video, "field 'mPlayVideoBtn'", Button.class);
    playVideoBtnView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so one tap triggers
    // one doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayerBtn();
      }
    });
    target.mContactInfoTextView = Utils.findRequiredViewAsType(source, R.id.about_contact_info_textView, "field 'mContactInfoTextView'", TextView.class);
    target.mVideoPlayerFrame = Utils.findRequiredViewAsType(source, R.id.surface_frame, "field 'mVideoPlayerFrame'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    closeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPlayVideoBtn = null;
    target.mContactInfoTextView = null;
    target.mVideoPlayerFrame = null;

    // Removes the listeners so the buttons no longer hold references back into the fragment.
    playVideoBtnView.setOnClickListener(null);
    playVideoBtnView = null;
    closeBtnView.setOnClickListener(null);
    closeBtnView = null;
  }
}
