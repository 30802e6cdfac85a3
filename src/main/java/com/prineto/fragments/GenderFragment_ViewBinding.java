/*
 * Binds GenderFragment's female and male buttons and attaches debounced click listeners to them
 * and to the close control, calling onClickFemale, onClickMale and onClose. unbind clears the two
 * button fields, detaches all three listeners and may run only once.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class GenderFragment_ViewBinding implements Unbinder {
  private GenderFragment target;

  /**
   * Listener views are kept separately because the fragment has no field for the close control,
   * and its button fields are nulled before the listeners are removed.
   */
  private View viewBtnFemale;

  private View viewBtnMale;

  private View viewBtnClose;

  @UiThread
  public GenderFragment_ViewBinding(final GenderFragment target, View source) {
    this.target = target;

    View view;
    // One lookup yields both the field and the click target; castView throws IllegalStateException
    // if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_female, "field 'mFemaleBtn' and method 'onClickFemale'");
    target.mFemaleBtn = Utils.castView(view, R.id.btn_female, "field 'mFemaleBtn'", Button.class);
    viewBtnFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFemale();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_male, "field 'mMaleBtn' and method 'onClickMale'");
    target.mMaleBtn = Utils.castView(view, R.id.btn_male, "field 'mMaleBtn'", Button.class);
    viewBtnMale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMale();
      }
    });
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
    GenderFragment target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFemaleBtn = null;
    target.mMaleBtn = null;

    viewBtnFemale.setOnClickListener(null);
    viewBtnFemale = null;
    viewBtnMale.setOnClickListener(null);
    viewBtnMale = null;
    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
  }
}
