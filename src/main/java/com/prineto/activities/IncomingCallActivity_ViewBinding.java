/*
 * ButterKnife binding for IncomingCallActivity. It finds the thumbnail and name views and stores
 * them in the activity's fields. It wires the accept and decline buttons to onAcceptCall and
 * onRejectCall through debouncing click listeners. The activity keeps this object as its unbinder;
 * unbind clears the fields and listeners and may run only once.
 */
package com.prineto.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class IncomingCallActivity_ViewBinding implements Unbinder {
  private IncomingCallActivity target;

  /**
   * The button views are kept only so unbind can detach their listeners.
   */
  private View viewBtnCallAccept;

  private View viewBtnCallDecline;

  @UiThread
  public IncomingCallActivity_ViewBinding(IncomingCallActivity target) {
    // Binds against the window's decor view, so it works only after setContentView, which the
    // activity calls first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IncomingCallActivity_ViewBinding(final IncomingCallActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw when a view is missing or has the wrong type, and the description
    // names the field or method.
    target.mThumbnailFrame = Utils.findRequiredViewAsType(source, R.id.remote_user_thumbnail, "field 'mThumbnailFrame'", ImageView.class);
    target.mRemoteUsernameTextView = Utils.findRequiredViewAsType(source, R.id.remote_username, "field 'mRemoteUsernameTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_call_accept, "method 'onAcceptCall'");
    viewBtnCallAccept = view;
    // The debouncing listener lets rapid repeated taps reach the handler once, so accept is not
    // triggered twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptCall();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_call_decline, "method 'onRejectCall'");
    viewBtnCallDecline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRejectCall();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IncomingCallActivity target = this.target;
    // The target is cleared on the first unbind, so a second call hits this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumbnailFrame = null;
    target.mRemoteUsernameTextView = null;

    // Removing the listeners stops the buttons from keeping the activity reachable after it is
    // destroyed.
    viewBtnCallAccept.setOnClickListener(null);
    viewBtnCallAccept = null;
    viewBtnCallDecline.setOnClickListener(null);
    viewBtnCallDecline = null;
  }
}
