/*
 * Wires BackStageFragment's nine menu buttons to its click handlers. No view fields are assigned,
 * so the binding only keeps each button view in order to remove its listener during unbind. Each
 * button follows the same steps: it is looked up as required, stored in its own field, and given a
 * debouncing listener that calls a single handler. The constructor runs when ButterKnife.bind is
 * called from onCreateView, and unbind is called from onDestroyView.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class BackStageFragment_ViewBinding implements Unbinder {
  private BackStageFragment target;

  private View settingsBtnView;

  private View introGuideBtnView;

  private View howToUseBtnView;

  private View safeDatingBtnView;

  private View abuseBtnView;

  private View aboutBtnView;

  private View termsAndConditionsBtnView;

  private View privacyPolicyBtnView;

  private View logoutBtnView;

  @UiThread
  public BackStageFragment_ViewBinding(final BackStageFragment target, View source) {
    // The listeners below capture the final target parameter, not this field, so they keep working
    // regardless of this field's value.
    this.target = target;

    View view;
    // The layout must contain every one of these nine ids, because each lookup throws when its
    // view is absent.
    view = Utils.findRequiredView(source, R.id.btn_backstage_settings, "method 'onClickSettings'");
    settingsBtnView = view;
    // Debouncing lets a rapid double tap start BackstageActivity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backstage_intro_guide, "method 'onClickIntroGuide'");
    introGuideBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickIntroGuide();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backstage_how_to_use, "method 'onClickHowToUse'");
    howToUseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHowToUse();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backstage_safe_dating, "method 'onClickSafeDating'");
    safeDatingBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSafeDating();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backstage_abuse, "method 'onClickAbuse'");
    abuseBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbuse();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backstage_about, "method 'onClickAbout'");
    aboutBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backstage_terms_and_conditions, "method 'onClickTermsAndConditions'");
    termsAndConditionsBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTermsAndConditions();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_backstage_privacy_policy, "method 'onClickPrivacyPolicy'");
    privacyPolicyBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrivacyPolicy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'onClickLogout'");
    logoutBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, so each bind must be paired with exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Every one of the nine views gets its listener cleared and its field nulled, in the same
    // order they were bound.
    settingsBtnView.setOnClickListener(null);
    settingsBtnView = null;
    introGuideBtnView.setOnClickListener(null);
    introGuideBtnView = null;
    howToUseBtnView.setOnClickListener(null);
    howToUseBtnView = null;
    safeDatingBtnView.setOnClickListener(null);
    safeDatingBtnView = null;
    abuseBtnView.setOnClickListener(null);
    abuseBtnView = null;
    aboutBtnView.setOnClickListener(null);
    aboutBtnView = null;
    termsAndConditionsBtnView.setOnClickListener(null);
    termsAndConditionsBtnView = null;
    privacyPolicyBtnView.setOnClickListener(null);
    privacyPolicyBtnView = null;
    logoutBtnView.setOnClickListener(null);
    logoutBtnView = null;
  }
}
