/*
 * Attaches a DashboardFragment to its layout. The constructor finds six views by id and stores
 * each in a fragment field. It also routes clicks on the header image and the two footer buttons
 * to the fragment's matching handler. unbind must follow, and only once: it clears the fields and
 * the three listeners, and a second call throws.
 */
package com.prineto.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.prineto.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  private DashboardFragment target;

  /**
   * These three references let unbind detach each click listener, since the fragment's matching
   * fields are nulled before the listeners are removed.
   */
  private View viewHeaderImageView;

  private View viewBtnFooterContacts;

  private View viewBtnFooterAdmirers;

  @UiThread
  public DashboardFragment_ViewBinding(final DashboardFragment target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager_dashboard, "field 'viewPager'", ViewPager.class);
    target.sectionTitle = Utils.findRequiredViewAsType(source, R.id.textView_footer_title, "field 'sectionTitle'", TextView.class);
    // The lookup and the cast are split so one view both fills the field and takes the listener;
    // the string names both uses for the missing-view error.
    view = Utils.findRequiredView(source, R.id.header_imageView, "field 'mHeaderImageView' and method 'onClickHeaderView'");
    target.mHeaderImageView = Utils.castView(view, R.id.header_imageView, "field 'mHeaderImageView'", ImageView.class);
    viewHeaderImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeaderView();
      }
    });
    // The footer layout has no click handler, so a single typed lookup is enough.
    target.mFooterView = Utils.findRequiredViewAsType(source, R.id.layout_dashboard_footer, "field 'mFooterView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_footer_contacts, "field 'mFooterContactBtn' and method 'onClickFooterContactView'");
    target.mFooterContactBtn = Utils.castView(view, R.id.btn_footer_contacts, "field 'mFooterContactBtn'", Button.class);
    viewBtnFooterContacts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFooterContactView();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_footer_admirers, "field 'mFooterAdmirerBtn' and method 'onClickFooterAdmirerView'");
    target.mFooterAdmirerBtn = Utils.castView(view, R.id.btn_footer_admirers, "field 'mFooterAdmirerBtn'", Button.class);
    viewBtnFooterAdmirers = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFooterAdmirerView();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.sectionTitle = null;
    target.mHeaderImageView = null;
    target.mFooterView = null;
    target.mFooterContactBtn = null;
    target.mFooterAdmirerBtn = null;

    // Clearing the listeners means later clicks no longer call handlers on a fragment whose views
    // are null.
    viewHeaderImageView.setOnClickListener(null);
    viewHeaderImageView = null;
    viewBtnFooterContacts.setOnClickListener(null);
    viewBtnFooterContacts = null;
    viewBtnFooterAdmirers.setOnClickListener(null);
    viewBtnFooterAdmirers = null;
  }
}
