/*
 * Connects LookingAgeFragment to its layout. It finds the two pickers and the save label and
 * stores them in the fragment's fields. It attaches debounced click listeners that call the
 * fragment's six click handlers. unbind clears the target first, so a second call throws
 * IllegalStateException; it then nulls the fragment's fields and detaches every listener it set.
 * Construction and unbinding run on the UI thread.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;
import com.prineto.customviews.NumberPickerView;

public class LookingAgeFragment_ViewBinding implements Unbinder {
  private LookingAgeFragment target;

  private View saveSettingsView;
  private View closeView;
  private View minUpView;
  private View minDownView;
  private View maxUpView;
  private View maxDownView;

  @UiThread
  public LookingAgeFragment_ViewBinding(final LookingAgeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not a NumberPickerView; the
    // quoted text names the field in that error.
    target.mAgeMinPickerView = Utils.findRequiredViewAsType(source, R.id.age_min_picker, "field 'mAgeMinPickerView'", NumberPickerView.class);
    target.mAgeMaxPickerView = Utils.findRequiredViewAsType(source, R.id.age_max_picker, "field 'mAgeMaxPickerView'", NumberPickerView.class);
    View view;
    // The save label is both a field and a click target, so one lookup serves both; castView
    // checks that it is a TextView.
    target.mSaveSettingsTextView = Utils.castView(view = Utils.findRequiredView(source, R.id.textView_save_settings, "field 'mSaveSettingsTextView' and method 'onSaveSettings'"), R.id.textView_save_settings, "field 'mSaveSettingsTextView'", TextView.class);
    saveSettingsView = view;
    // A debounced listener drops a second click that arrives before the first has been handled, so
    // a double tap triggers one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onSaveSettings();
      }
    });
    // The close and arrow buttons are only click targets; their views are kept solely so unbind
    // can detach the listeners.
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.age_min_up_btn, "method 'onClickMinUp'");
    minUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickMinUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.age_min_down_btn, "method 'onClickMinDown'");
    minDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickMinDown();
      }
    });
    view = Utils.findRequiredView(source, R.id.age_max_up_btn, "method 'onClickMaxUp'");
    maxUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickMaxUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.age_max_down_btn, "method 'onClickMaxDown'");
    maxDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onClickMaxDown();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LookingAgeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are, so a repeated unbind fails at the check above
    // instead of touching nulled views.
    this.target = null;

    target.mAgeMinPickerView = null;
    target.mAgeMaxPickerView = null;
    target.mSaveSettingsTextView = null;

    // Detaching the listeners drops their references to the fragment.
    saveSettingsView.setOnClickListener(null);
    saveSettingsView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    minUpView.setOnClickListener(null);
    minUpView = null;
    minDownView.setOnClickListener(null);
    minDownView = null;
    maxUpView.setOnClickListener(null);
    maxUpView = null;
    maxDownView.setOnClickListener(null);
    maxDownView = null;
  }
}
