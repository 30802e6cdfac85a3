/*
 * Binds FirstNameFragment's name EditText and attaches debounced click listeners on the close and
 * next controls that call onClose and onMoveNext. unbind clears the field, detaches both listeners
 * and throws if called a second time.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class FirstNameFragment_ViewBinding implements Unbinder {
  private FirstNameFragment target;

  /**
   * The close and next views have no fragment fields, so they are kept here for unbind to detach.
   */
  private View viewBtnClose;

  private View viewMoveNextTextView;

  @UiThread
  public FirstNameFragment_ViewBinding(final FirstNameFragment target, View source) {
    this.target = target;

    View view;
    target.mFirstNameEditText = Utils.findRequiredViewAsType(source, R.id.first_name_editText, "field 'mFirstNameEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onClose'");
    viewBtnClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.move_next_textView, "method 'onMoveNext'");
    viewMoveNextTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoveNext();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FirstNameFragment target = this.target;
    // A null target means unbind already ran; clearing it before the rest makes a repeat call fail
    // fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstNameEditText = null;

    viewBtnClose.setOnClickListener(null);
    viewBtnClose = null;
    viewMoveNextTextView.setOnClickListener(null);
    viewMoveNextTextView = null;
  }
}
