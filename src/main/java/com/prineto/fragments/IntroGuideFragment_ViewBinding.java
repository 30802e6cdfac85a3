/*
 * Connects an IntroGuideFragment to its views. The constructor finds the pager and the skip view
 * in the inflated layout, stores the pager in the fragment and routes clicks on skip to
 * onClickSkip; unbind undoes both.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class IntroGuideFragment_ViewBinding implements Unbinder {
  private IntroGuideFragment target;

  private View skipView;

  @UiThread
  public IntroGuideFragment_ViewBinding(final IntroGuideFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type, and names the field in the
    // message.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager_intro_guide, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.tv_intro_guide_skip, "method 'onClickSkip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkip();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroGuideFragment target = this.target;
    // A second unbind throws here, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;

    skipView.setOnClickListener(null);
    skipView = null;
  }
}
