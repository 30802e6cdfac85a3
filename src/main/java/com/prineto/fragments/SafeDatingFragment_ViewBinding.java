/*
 * Binds a SafeDatingFragment to its layout: the tips container goes into the fragment's field, and
 * clicks on the close view call onClose. unbind clears both the field and the listener.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class SafeDatingFragment_ViewBinding implements Unbinder {
  private SafeDatingFragment target;

  private View closeView;

  @UiThread
  public SafeDatingFragment_ViewBinding(final SafeDatingFragment target, View source) {
    this.target = target;

    View view;
    // Fails at bind time, naming the field in the message, if the layout lacks this id or the view
    // is not a LinearLayout.
    target.mSafeDatingTipsLayout = Utils.findRequiredViewAsType(source, R.id.layout_safe_dating_tips, "field 'mSafeDatingTipsLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    closeView = view;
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
    SafeDatingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSafeDatingTipsLayout = null;

    // Removing the listener stops a later click from reaching the fragment after unbind.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
