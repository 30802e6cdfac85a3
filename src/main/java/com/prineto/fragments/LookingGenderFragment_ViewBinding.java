/*
 * Connects LookingGenderFragment to its layout. It finds the two gender buttons and the close
 * button, stores the gender buttons in the fragment's fields, and routes each click to its handler
 * through a debounced listener. unbind clears the target first, so a second call throws
 * IllegalStateException; it then nulls the fields and removes all three listeners.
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

public class LookingGenderFragment_ViewBinding implements Unbinder {
  private LookingGenderFragment target;

  private View femaleView;
  private View maleView;
  private View closeView;

  @UiThread
  public LookingGenderFragment_ViewBinding(final LookingGenderFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing, and castView throws if the view is not a
    // Button; the quoted text names the field in those errors.
    target.mFemaleBtn = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_female, "field 'mFemaleBtn' and method 'onClickFemale'"), R.id.btn_female, "field 'mFemaleBtn'", Button.class);
    femaleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickFemale();
      }
    });
    target.mMaleBtn = Utils.castView(view = Utils.findRequiredView(source, R.id.btn_male, "field 'mMaleBtn' and method 'onClickMale'"), R.id.btn_male, "field 'mMaleBtn'", Button.class);
    maleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickMale();
      }
    });
    // The close view is kept only so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LookingGenderFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes a repeated unbind fail at the check above.
    this.target = null;

    target.mFemaleBtn = null;
    target.mMaleBtn = null;

    femaleView.setOnClickListener(null);
    femaleView = null;
    maleView.setOnClickListener(null);
    maleView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
