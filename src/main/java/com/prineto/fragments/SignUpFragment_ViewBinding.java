/*
 * Connects SignUpFragment to its inflated layout. The constructor finds four required views by ID
 * and writes them into the fragment's fields. It then attaches click listeners on the sign-up and
 * back views that call onSignUp and onBack. unbind clears the fields and listeners and throws if
 * called again.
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

public class SignUpFragment_ViewBinding implements Unbinder {
  /**
   * Set while bound and cleared by unbind, which uses null to detect a repeated call.
   */
  private SignUpFragment target;

  /**
   * Kept only so unbind can remove the click listeners.
   */
  private View viewSignUpTextView;

  private View viewBackTextView;

  @UiThread
  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    this.target = target;

    View view;
    // A missing ID or wrong view type fails right here during onCreateView; the quoted text names
    // the field in that failure.
    target.mEmailEditText = Utils.findRequiredViewAsType(source, R.id.email_edit_text_view, "field 'mEmailEditText'", EditText.class);
    target.mPasswordEditText = Utils.findRequiredViewAsType(source, R.id.password_edit_text_view, "field 'mPasswordEditText'", EditText.class);
    target.mErrorMessageTextView = Utils.findRequiredViewAsType(source, R.id.error_message_text_view, "field 'mErrorMessageTextView'", TextView.class);
    // mAlreadyAccountTextView has no click binding here; its link behavior comes from the span set
    // up in the fragment.
    target.mAlreadyAccountTextView = Utils.findRequiredViewAsType(source, R.id.already_account_text_view, "field 'mAlreadyAccountTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sign_up_text_view, "method 'onSignUp'");
    viewSignUpTextView = view;
    // The listener holds the final target, keeping the fragment reachable until unbind removes it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUp();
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
    SignUpFragment target = this.target;
    // Reading and clearing the target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailEditText = null;
    target.mPasswordEditText = null;
    target.mErrorMessageTextView = null;
    // All four view fields are set to null, so the fragment must not touch them after
    // onDestroyView.
    target.mAlreadyAccountTextView = null;

    // Removing the listeners drops their hold on the fragment.
    viewSignUpTextView.setOnClickListener(null);
    viewSignUpTextView = null;
    viewBackTextView.setOnClickListener(null);
    viewBackTextView = null;
  }
}
