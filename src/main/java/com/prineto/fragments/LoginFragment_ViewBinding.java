/*
 * Connects the four view fields of LoginFragment to the inflated layout, and wires the Facebook
 * and personal login buttons to onFacebookLogin and onPersonalLogin through debouncing click
 * listeners. The two clickable views are kept in fields so that unbind can remove their listeners
 * as well as null the fragment's fields. A second unbind throws.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.login.widget.LoginButton;
import com.prineto.R;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  private View loginButtonView;
  private View personalLoginView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    // This view is both the loginButton field and a click source, so it is looked up once and then
    // cast.
    view = Utils.findRequiredView(source, R.id.btn_facebook_login, "field 'loginButton' and method 'onFacebookLogin'");
    target.loginButton = Utils.castView(view, R.id.btn_facebook_login, "field 'loginButton'", Button.class);
    loginButtonView = view;
    // DebouncingOnClickListener drops further clicks until its reset is posted back to the main
    // thread, so a quick double tap calls onFacebookLogin only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFacebookLogin();
      }
    });
    target.facebookLoginButton = Utils.findRequiredViewAsType(source, R.id.facebook_login_button, "field 'facebookLoginButton'", LoginButton.class);
    target.termsAndPrivacyTextView = Utils.findRequiredViewAsType(source, R.id.terms_and_privacy_policy_text_view, "field 'termsAndPrivacyTextView'", TextView.class);
    target.loginLoadingTextView = Utils.findRequiredViewAsType(source, R.id.loading_text_view, "field 'loginLoadingTextView'", TextView.class);
    // The personal login button has a click handler but no field in the fragment.
    view = Utils.findRequiredView(source, R.id.btn_personal_login, "method 'onPersonalLogin'");
    personalLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPersonalLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // The first unbind clears target, so a repeated call ends up here and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.loginButton = null;
    target.facebookLoginButton = null;
    target.termsAndPrivacyTextView = null;
    target.loginLoadingTextView = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which refer to
    // the fragment.
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    personalLoginView.setOnClickListener(null);
    personalLoginView = null;
  }
}
