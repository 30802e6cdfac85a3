/*
 * Connects SignInFragment to its inflated layout. The constructor looks up three required views by
 * ID and stores them in the fragment's fields. It then attaches click listeners to the sign-in and
 * back views that call onSignIn and onBack. unbind reverses all of this and may run only once.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class SignInFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to mark the bindings as cleared.
   */
  private SignInFragment target;

  /**
   * The clicked views are kept so unbind can detach their listeners later.
   */
  private View viewSignInTextView;

  private View viewBackTextView;

  @UiThread
  public SignInFragment_ViewBinding(final SignInFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup fails at bind time if the ID is missing or has another type; the quoted text
    // names the field or method in that failure.
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text_view, "field 'mEmailEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit_text_view, "field 'mPasswordEditText'", EditText.class);
    target.mErrorMessageTextView = Utils.findRequiredViewAsType(source, R.id.error_message_text_view, "field 'mErrorMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sign_in_text_view, "method 'onSignIn'");
    viewSignInTextView = view;
    // The listener calls back into the final target captured by this constructor, so it keeps the
    // fragment reachable until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignIn();
      }
    });
    view = Utils.findRequiredView(source, R.id.back_text_view, "method 'onBack'");
    viewBackTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignInFragment target = this.target;
    // Copying the target and clearing it before any other step makes a second call hit this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailEditText = null;
    target.mPasswordEditText = null;
    target.mErrorMessageTextView = null;

    // Removing the listeners drops their reference to the fragment.
    viewSignInTextView.setOnClickListener(null);
    viewSignInTextView = null;
    viewBackTextView.setOnClickListener(null);
    viewBackTextView = null;
  }
}
