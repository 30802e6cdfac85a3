/*
 * Connects AdmirersFragment's layout to six of its fields and wires two buttons. The report-abuse
 * button calls onShowOptionsPopup and the lets-talk button calls onLetsTalk. Each button view is
 * kept in its own field so unbind can detach its listener later. unbind nulls every bound field
 * and listener, and it throws if called twice.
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

public class AdmirersFragment_ViewBinding implements Unbinder {
  private AdmirersFragment target;

  private View reportAbuseBtnView;

  private View letsTalkBtnView;

  @UiThread
  public AdmirersFragment_ViewBinding(final AdmirersFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both looks up the view and casts it to the given class, and it fails
    // with the field name in its message if either step goes wrong.
    target.mOptionsView = Utils.findRequiredViewAsType(source, R.id.options_view, "field 'mOptionsView'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", RelativeLayout.class);
    // The button with id btn_report_abuse is stored in the field mOptionsBtn and opens the options
    // popup, not a report directly.
    view = Utils.findRequiredView(source, R.id.btn_report_abuse, "field 'mOptionsBtn' and method 'onShowOptionsPopup'");
    target.mOptionsBtn = Utils.castView(view, R.id.btn_report_abuse, "field 'mOptionsBtn'", Button.class);
    reportAbuseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowOptionsPopup();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_lets_talk, "field 'mLetsTalkBtn' and method 'onLetsTalk'");
    target.mLetsTalkBtn = Utils.castView(view, R.id.btn_lets_talk, "field 'mLetsTalkBtn'", Button.class);
    letsTalkBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLetsTalk();
      }
    });
    target.mInvitationMessageTextView = Utils.findRequiredViewAsType(source, R.id.invitation_message_textView, "field 'mInvitationMessageTextView'", TextView.class);
    // The list is bound as CustomRecyclerView, so the layout element with id admirers_view has to
    // be that type for the cast to succeed.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.admirers_view, "field 'mRecyclerView'", CustomRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdmirersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail fast instead of nulling fields a second
    // time.
    this.target = null;

    target.mOptionsView = null;
    target.mEmptyView = null;
    target.mOptionsBtn = null;
    target.mLetsTalkBtn = null;
    target.mInvitationMessageTextView = null;
    target.mRecyclerView = null;

    // Listeners are detached before the stored views are dropped; in the reverse order the null
    // views could no longer be reached.
    reportAbuseBtnView.setOnClickListener(null);
    reportAbuseBtnView = null;
    letsTalkBtnView.setOnClickListener(null);
    letsTalkBtnView = null;
  }
}
