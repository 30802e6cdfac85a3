/*
 * Connects a FindFriendsFragment to its inflated layout. The constructor looks up each required
 * view by id and stores it in the fragment's fields. It also attaches debounced click listeners
 * that call onShowOptionsPopup and onLetsTalk. unbind reverses all of this and may run only once
 * per instance, so the fragment's view fields are usable only between construction and unbind.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;
import com.prineto.customviews.CustomRecyclerView;

public class FindFriendsFragment_ViewBinding implements Unbinder {
  private FindFriendsFragment target;

  /**
   * The options button is also kept here so that unbind can still detach its listener after the
   * fragment's field has been nulled.
   */
  private View viewBtnOptions;

  private View viewBtnLetsTalk;

  @UiThread
  public FindFriendsFragment_ViewBinding(final FindFriendsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, with the quoted description in its
    // message, if the id is missing or the view has the wrong type, so a layout change fails here
    // at bind time rather than as a later null.
    target.mOptionsView = Utils.findRequiredViewAsType(source, R.id.options_view, "field 'mOptionsView'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", RelativeLayout.class);
    target.mMessagesView = Utils.findRequiredViewAsType(source, R.id.messages_view, "field 'mMessagesView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_options, "field 'mReportAbuseBtn' and method 'onShowOptionsPopup'");
    target.mReportAbuseBtn = Utils.castView(view, R.id.btn_options, "field 'mReportAbuseBtn'", Button.class);
    viewBtnOptions = view;
    // The debouncing listener drops a tap that arrives before the previous one has been handled,
    // so a quick double tap opens the options popup once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowOptionsPopup();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lets_talk, "field 'mLetsTalkBtn' and method 'onLetsTalk'");
    target.mLetsTalkBtn = Utils.castView(view, R.id.btn_lets_talk, "field 'mLetsTalkBtn'", Button.class);
    viewBtnLetsTalk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLetsTalk();
      }
    });
    target.mInvitationMessageTextView = Utils.findRequiredViewAsType(source, R.id.invitation_message_textView, "field 'mInvitationMessageTextView'", TextView.class);
    target.mSearchNotFoundTextView = Utils.findRequiredViewAsType(source, R.id.search_criteria_message_textView, "field 'mSearchNotFoundTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.find_friends_view, "field 'mRecyclerView'", CustomRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindFriendsFragment target = this.target;
    // Clearing target before anything else makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOptionsView = null;
    target.mEmptyView = null;
    target.mMessagesView = null;
    target.mReportAbuseBtn = null;
    target.mLetsTalkBtn = null;
    target.mInvitationMessageTextView = null;
    target.mSearchNotFoundTextView = null;
    target.mRecyclerView = null;

    viewBtnOptions.setOnClickListener(null);
    viewBtnOptions = null;
    viewBtnLetsTalk.setOnClickListener(null);
    viewBtnLetsTalk = null;
  }
}
