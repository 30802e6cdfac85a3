/*
 * Hosts the dashboard: a ViewPager of sections with a title line, a page indicator and two footer
 * buttons showing contact and admirer counts. Views are bound in onCreateView and unbound in
 * onDestroyView, and the fragment is an app event listener over the same span. Toro is attached
 * and detached over the fragment's whole life. Page selections and header or footer clicks each
 * show the matching entry of Constants.PAGER_TITLES. An UPDATE_FOOTER_COUNT event refreshes both
 * counts from DataProvider on the UI thread.
 */
package com.prineto.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.Events.EventListener;
import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.adapters.DashboardSectionPagerAdapter;
import com.prineto.dataproviders.DataProvider;
import com.prineto.enums.PagerTitle;
import com.prineto.pagers.ViewPagerIndicator;
import com.prineto.toro.Toro;
import com.prineto.utils.Constants;

public class DashboardFragment extends BaseFragment implements EventListener {
    @BindView(R.id.viewPager_dashboard)
    ViewPager viewPager;

    @BindView(R.id.textView_footer_title)
    TextView sectionTitle;

    @BindView(R.id.btn_footer_contacts)
    Button mFooterContactBtn;

    @BindView(R.id.btn_footer_admirers)
    Button mFooterAdmirerBtn;

    @BindView(R.id.layout_dashboard_footer)
    RelativeLayout mFooterView;

    @BindView(R.id.header_imageView)
    ImageView mHeaderImageView;

    /**
     * Returned by ButterKnife.bind; its unbind nulls every bound field, which is why the count
     * updates check the buttons for null.
     */
    private Unbinder unbinder;

    public DashboardFragment() {

    }

    public static DashboardFragment newInstance() {
        DashboardFragment fragment = new DashboardFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with Toro.detach in onDestroy on the same activity.
        Toro.attach(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registration follows binding, so an event handled here finds the views already set.
        app().addAppEventListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title starts at the BACKSTAGE entry; onPageSelected replaces it whenever the
        // listener reports a selection.
        sectionTitle.setText(Constants.PAGER_TITLES[PagerTitle.BACKSTAGE.getValue()]);

        // The adapter is stored in the app and read back, so the pager and other callers of app()
        // share one instance; a new one is made on every view creation.
        app().setDashboardSectionPagerAdapter(new DashboardSectionPagerAdapter(getChildFragmentManager()));
        viewPager.setAdapter(app().getDashboardSectionPagerAdapter());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                sectionTitle.setText(Constants.PAGER_TITLES[position]);
                // Records the selected page in shared static state on Constants.
                Constants.SELECTED_PAGE_POSITION = position;
                if (position == 0) {
                    if (mFooterView != null) {
                        mFooterView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                } else {
                    if (mFooterView != null) {
                        mFooterView.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ViewPagerIndicator indicator = (ViewPagerIndicator) view.findViewById(R.id.pager_indicator);
        indicator.setPager(viewPager);

        app().notifyDashboardPagerDataSetChanged();
        app().setViewPager(viewPager);
        // Opens on FIND_FRIENDS, the same page the header click returns to.
        viewPager.setCurrentItem(PagerTitle.FIND_FRIENDS.getValue());

        // The footer counts are not written here; they change only when an UPDATE_FOOTER_COUNT
        // event arrives.
        app().getContactsCount();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unregistering, no new events reach this fragment; a count update already posted to
        // the UI thread still runs and finds the buttons null.
        app().removeAppEventListener(this);
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        Toro.detach(getActivity());
        super.onDestroy();
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        if (event != null) {
            switch (event.getEventType()) {
                // Any other event type, and a null event, is ignored.
                case EventType.UPDATE_FOOTER_COUNT:
                    updateContactCount(getActivity());
                    updateAdmirerCount(getActivity());
                    break;
            }
        }
    }

    public void updateContactCount(Activity activity) {
        // The DataProvider read and the button update run on the UI thread, so a caller on any
        // thread only needs a non-null activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFooterContactBtn != null) {
                    int contactCount;
                    // A null friends count shows as 0; otherwise the string must parse as an
                    // integer.
                    if (DataProvider.getInstance().getContactsCount().getFriendsCount() == null) {
                        contactCount = 0;
                    } else {
                        contactCount = Integer.parseInt(DataProvider.getInstance().getContactsCount().getFriendsCount());
                    }

                    // Counts above 99 are capped in the label: 150 shows "99+", 42 shows "42".
                    if (contactCount > 99) {
                        mFooterContactBtn.setText("99+");
                    } else {
                        mFooterContactBtn.setText(contactCount + "");
                    }
                }
            }
        });
    }

    public void updateAdmirerCount(Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (mFooterAdmirerBtn != null) {
                    int admirerCount;
                    // Same rules as the contact count: null becomes 0 and values over 99 show
                    // "99+".
                    if (DataProvider.getInstance().getContactsCount().getAdmirersCount() == null) {
                        admirerCount = 0;
                    } else {
                        admirerCount = Integer.parseInt(DataProvider.getInstance().getContactsCount().getAdmirersCount());
                    }

                    if (admirerCount > 99) {
                        mFooterAdmirerBtn.setText("99+");
                    } else {
                        mFooterAdmirerBtn.setText(admirerCount + "");
                    }
                }
            }
        });
    }

    @OnClick(R.id.header_imageView)
    public void onClickHeaderView() {
        // ViewPager raises no onPageSelected when the page is already current, so the title is
        // also set directly.
        viewPager.setCurrentItem(PagerTitle.FIND_FRIENDS.getValue());
        sectionTitle.setText(Constants.PAGER_TITLES[PagerTitle.FIND_FRIENDS.getValue()]);
    }

    @OnClick(R.id.btn_footer_contacts)
    public void onClickFooterContactView() {
        // Selects the CONTACT page and its title; the admirers button below does the same for
        // ADMIRERS.
        viewPager.setCurrentItem(PagerTitle.CONTACT.getValue());
        sectionTitle.setText(Constants.PAGER_TITLES[PagerTitle.CONTACT.getValue()]);
    }

    @OnClick(R.id.btn_footer_admirers)
    public void onClickFooterAdmirerView() {
        viewPager.setCurrentItem(PagerTitle.ADMIRERS.getValue());
        sectionTitle.setText(Constants.PAGER_TITLES[PagerTitle.ADMIRERS.getValue()]);
    }
}
