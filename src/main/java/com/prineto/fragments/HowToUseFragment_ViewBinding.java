/*
 * Attaches a debounced click listener to the close control of a HowToUseFragment's layout, calling
 * onClose, and removes it again on unbind; no views are stored in the fragment.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class HowToUseFragment_ViewBinding implements Unbinder {
  private HowToUseFragment target;

  private View viewBtnClose;

  @UiThread
  public HowToUseFragment_ViewBinding(final HowToUseFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException at bind time if the layout has no btn_close view.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    viewBtnClose = view;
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
    HowToUseFragment target = this.target;
    // A repeat unbind throws because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
