/*
 * Binds the title and message TextViews of an InfoPopupFragment's layout and clears them on
 * unbind; it attaches no listeners, since the fragment wires its close button itself in
 * onCreateDialog.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.prineto.R;

public class InfoPopupFragment_ViewBinding implements Unbinder {
  private InfoPopupFragment target;

  @UiThread
  public InfoPopupFragment_ViewBinding(InfoPopupFragment target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message_view, "field 'mMessageView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InfoPopupFragment target = this.target;
    // Throws if unbind already ran, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mMessageView = null;
  }
}
