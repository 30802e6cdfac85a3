/*
 * Wires OutgoingCallActivity to its layout for ButterKnife. It fills the three view fields and the
 * connecting string, and attaches debounced click listeners that route the two hang-up buttons to
 * onFinish and onRejectCall. unbind clears those fields and listeners and can succeed only once.
 */
package com.prineto.activities;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class OutgoingCallActivity_ViewBinding implements Unbinder {
  private OutgoingCallActivity target;

  private View btnCallHangUp;
  private View btnCallHangup;

  @UiThread
  public OutgoingCallActivity_ViewBinding(OutgoingCallActivity target) {
    // The window's decor view is the root in which the ids are searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutgoingCallActivity_ViewBinding(final OutgoingCallActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if an id is absent or has another view type, naming the field
    // in its message.
    target.mFrameCameraPreview = Utils.findRequiredViewAsType(source, R.id.frame_camera_preview, "field 'mFrameCameraPreview'", FrameLayout.class);
    target.mCallConnectingView = Utils.findRequiredViewAsType(source, R.id.call_connecting_textView, "field 'mCallConnectingView'", TextView.class);
    target.mCallStatusTextView = Utils.findRequiredViewAsType(source, R.id.call_status_textView, "field 'mCallStatusTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_call_hang_up, "method 'onFinish'");
    btnCallHangUp = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinish();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_call_hangup, "method 'onRejectCall'");
    btnCallHangup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRejectCall();
      }
    });

    Context context = source.getContext();
    target.mStrConnectingWith = context.getResources().getString(R.string.connecting_with);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutgoingCallActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFrameCameraPreview = null;
    target.mCallConnectingView = null;
    target.mCallStatusTextView = null;

    btnCallHangUp.setOnClickListener(null);
    btnCallHangUp = null;
    btnCallHangup.setOnClickListener(null);
    btnCallHangup = null;
  }
}
