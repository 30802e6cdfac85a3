/*
 * Connects VideoCallActivity's views and buttons to the activity, and later disconnects them. The
 * constructor finds six views by id and stores them in the activity's fields. It also finds three
 * buttons and points each one's click at a handler on the activity. unbind undoes both steps and
 * may run only once per binding, because a second call throws.
 */
package com.prineto.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class VideoCallActivity_ViewBinding implements Unbinder {
  private VideoCallActivity target;

  private View btnAcceptInvitation;

  private View btnOptionsView;

  private View btnCallHangUp;

  @UiThread
  public VideoCallActivity_ViewBinding(VideoCallActivity target) {
    // Searches the window's decor view, so every id below must be somewhere under the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoCallActivity_ViewBinding(final VideoCallActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from the layout or the view is not of the requested
    // class, so a layout change surfaces here instead of as a later null.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.call_duration_progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mLocalPreviewFrame = Utils.findRequiredViewAsType(source, R.id.local_view, "field 'mLocalPreviewFrame'", FrameLayout.class);
    target.mRemotePreviewFrame = Utils.findRequiredViewAsType(source, R.id.remote_view, "field 'mRemotePreviewFrame'", FrameLayout.class);
    target.mLocalUsernameTextView = Utils.findRequiredViewAsType(source, R.id.local_username, "field 'mLocalUsernameTextView'", TextView.class);
    target.mRemoteUsernameTextView = Utils.findRequiredViewAsType(source, R.id.remote_username, "field 'mRemoteUsernameTextView'", TextView.class);
    target.mUserMatchTextView = Utils.findRequiredViewAsType(source, R.id.user_match_message_text_view, "field 'mUserMatchTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_accept_invitation, "method 'onAcceptInvite'");
    // Keeps the button so unbind can detach its listener.
    btnAcceptInvitation = view;
    // ButterKnife's debouncing listener ignores a repeat click that arrives too quickly after the
    // previous one, so a double tap starts the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptInvite();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_options_view, "method 'onShowOptionsView'");
    btnOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowOptionsView();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_call_hang_up, "method 'onRejectCall'");
    btnCallHangUp = view;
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
    VideoCallActivity target = this.target;
    // A null target means unbind already ran, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding views after teardown.
    target.mProgressBar = null;
    target.mLocalPreviewFrame = null;
    target.mRemotePreviewFrame = null;
    target.mLocalUsernameTextView = null;
    target.mRemoteUsernameTextView = null;
    target.mUserMatchTextView = null;

    // Each listener holds the activity, so it is removed before the button reference is dropped,
    // leaving no path from the view back to the activity.
    btnAcceptInvitation.setOnClickListener(null);
    btnAcceptInvitation = null;
    btnOptionsView.setOnClickListener(null);
    btnOptionsView = null;
    btnCallHangUp.setOnClickListener(null);
    btnCallHangUp = null;
  }
}
