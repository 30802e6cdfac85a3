/*
 * Wires a LookingWhereFragment to its layout. Four option buttons are stored in the fragment's
 * fields, and each sends clicks to its own handler; the close view sends clicks to onClose but is
 * not stored. The views are also kept in this object so that unbind can remove every listener and
 * clear the fragment's fields. The fragment must not use the buttons after unbind.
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

public class LookingWhereFragment_ViewBinding implements Unbinder {
  private LookingWhereFragment target;

  private View hoodView;
  private View cityView;
  private View countryView;
  private View worldView;
  private View closeView;

  @UiThread
  public LookingWhereFragment_ViewBinding(final LookingWhereFragment target, View source) {
    this.target = target;

    View view;
    // Each button follows the same three steps: find the view by id, cast it to Button for the
    // field, and keep it here for unbind.
    view = Utils.findRequiredView(source, R.id.btn_hood, "field 'mHoodBtn' and method 'onClickHood'");
    target.mHoodBtn = Utils.castView(view, R.id.btn_hood, "field 'mHoodBtn'", Button.class);
    hoodView = view;
    // The debouncing listener ignores a tap that arrives before the previous one has been handled,
    // so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHood();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_city, "field 'mCityBtn' and method 'onClickCity'");
    target.mCityBtn = Utils.castView(view, R.id.btn_city, "field 'mCityBtn'", Button.class);
    cityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCity();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_country, "field 'mCountryBtn' and method 'onClickCountry'");
    target.mCountryBtn = Utils.castView(view, R.id.btn_country, "field 'mCountryBtn'", Button.class);
    countryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCountry();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_world, "field 'mWorldBtn' and method 'onClickWorld'");
    target.mWorldBtn = Utils.castView(view, R.id.btn_world, "field 'mWorldBtn'", Button.class);
    worldView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickWorld();
      }
    });
    // The fragment has no field for the close view, only a click handler, so it is found with
    // findRequiredView alone and not cast.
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
    LookingWhereFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHoodBtn = null;
    target.mCityBtn = null;
    target.mCountryBtn = null;
    target.mWorldBtn = null;

    // Listeners are removed through the views kept here, because the fragment's fields were set to
    // null just above.
    hoodView.setOnClickListener(null);
    hoodView = null;
    cityView.setOnClickListener(null);
    cityView = null;
    countryView.setOnClickListener(null);
    countryView = null;
    worldView.setOnClickListener(null);
    worldView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
