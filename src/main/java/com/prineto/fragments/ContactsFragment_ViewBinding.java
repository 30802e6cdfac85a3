/*
 * Connects a ContactsFragment to its inflated layout. The constructor looks up five views by id,
 * writes them into the fragment's fields, and wires two buttons to fragment methods. unbind undoes
 * this: it clears the fields and detaches the click listeners, and it may run only once after the
 * constructor.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;
import com.prineto.customviews.CustomRecyclerView;

public class ContactsFragment_ViewBinding implements Unbinder {
  private ContactsFragment target;

  /**
   * Kept only so unbind can remove this button's listener after the fragment's own field has been
   * nulled.
   */
  private View viewBtnOptions;

  private View viewBtnLetsTalk;

  @UiThread
  public ContactsFragment_ViewBinding(final ContactsFragment target, View source) {
    this.target = target;

    View view;
    // Required lookup; the quoted description names the field in the error raised when the layout
    // lacks this id.
    target.mOptionsView = Utils.findRequiredViewAsType(source, R.id.options_view, "field 'mOptionsView'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_options, "field 'mOptionsBtn' and method 'onShowOptionsPopup'");
    target.mOptionsBtn = Utils.castView(view, R.id.btn_options, "field 'mOptionsBtn'", Button.class);
    viewBtnOptions = view;
    // The debouncing listener ignores further clicks until the main thread has handled the current
    // one, so a quick double tap calls onShowOptionsPopup once.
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
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.contacts_view, "field 'mRecyclerView'", CustomRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactsFragment target = this.target;
    // A second call finds target already null and fails here instead of touching cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOptionsView = null;
    target.mEmptyView = null;
    target.mOptionsBtn = null;
    target.mLetsTalkBtn = null;
    target.mRecyclerView = null;

    // Detaching the listeners ends clicks reaching a fragment whose bound fields are now null.
    viewBtnOptions.setOnClickListener(null);
    viewBtnOptions = null;
    viewBtnLetsTalk.setOnClickListener(null);
    viewBtnLetsTalk = null;
  }
}
