/*
 * Binds and clears the two view fields of ReportAbuseFragment. The constructor looks each view up
 * by id and assigns it, failing if a view is missing or has the wrong type. unbind nulls both
 * fields, which is how stopProgressAnimation detects a closed dialog. A second unbind throws
 * because the target was already cleared.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.R;

public class ReportAbuseFragment_ViewBinding implements Unbinder {
  private ReportAbuseFragment target;

  @UiThread
  public ReportAbuseFragment_ViewBinding(ReportAbuseFragment target, View source) {
    this.target = target;

    target.mUserReportEditText = Utils.findRequiredViewAsType(source, R.id.editText_user_report, "field 'mUserReportEditText'", EditText.class);
    target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.loading_textView, "field 'mProgressTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportAbuseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mUserReportEditText = null;
    target.mProgressTextView = null;
  }
}
