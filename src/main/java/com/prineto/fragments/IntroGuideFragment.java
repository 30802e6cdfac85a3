/*
 * Runs the five-page intro guide in a ViewPager with a page indicator, and ends it through
 * closeThis, either from the Skip button or when the view is destroyed. closeThis reads the
 * is_first_launch setting. On first launch it clears the flag and fires a navigate-to-splash
 * event; otherwise it finishes the host activity. mIsUserSkipSelected is shared by the click
 * handler and onDestroyView, so a skip does not close the guide twice.
 */
package com.prineto.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.prineto.Events.EventType;
import com.prineto.Events.MessageEvent;
import com.prineto.R;
import com.prineto.controllers.SettingsController;
import com.prineto.pagers.ViewPagerIndicator;
import com.prineto.utils.Helpers;

/**
 * Show the guide info for All users on first launch + On Demand
 */
public class IntroGuideFragment extends BaseFragment {

    @BindView(R.id.viewPager_intro_guide)
    ViewPager mViewPager;

    private IntroGuideSectionPagerAdapter mSectionPagerAdapter;
    /**
     * Only onClickSkip sets this, and onDestroyView reads it.
     */
    private boolean mIsUserSkipSelected = false;

    private Unbinder unbinder;

    public static IntroGuideFragment newInstance() {
        IntroGuideFragment fragment = new IntroGuideFragment();

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro_guide, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        mSectionPagerAdapter = new IntroGuideSectionPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mSectionPagerAdapter);
        // The indicator is looked up by hand rather than bound, and it follows page changes once
        // it is given the pager.
        final ViewPagerIndicator pageIndicatorView = (ViewPagerIndicator) view.findViewById(R.id.pager_indicator_intro_guide);
        pageIndicatorView.setPager(mViewPager);

        // Always opens on the first page, including when the view is built again.
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Helpers.log(Log.ERROR, "IntroGuideFragment", "onDestroyView");
        unbinder.unbind();
        // Dropped together with the view; onViewCreated builds a new adapter the next time.
        mSectionPagerAdapter = null;

        // Leaving the guide any way other than Skip still runs closeThis, so the first-launch flag
        // is cleared either way. Skip has already called closeThis, and the flag prevents a second
        // call here. A configuration change, such as a rotation, only makes the view again.
        if (!mIsUserSkipSelected && !getActivity().isChangingConfigurations()) {
            closeThis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.tv_intro_guide_skip)
    public void onClickSkip() {
        // Set before closeThis so that a later onDestroyView skips its own call.
        mIsUserSkipSelected = true;
        closeThis();
    }

    private void closeThis() {
        // The default is true, so a missing setting counts as a first launch.
        boolean isFirstLaunch = (boolean) SettingsController.getInstance(getContext().getApplicationContext()).getValue("is_first_launch", true);
        Helpers.log(Log.ERROR, "IntroGuideFragment", "isFirstLaunch = " + isFirstLaunch);

        // Example: on a first run the flag reads true, is set to false, and the splash event
        // fires. A later on-demand visit reads false and finishes the host activity instead.
        if (isFirstLaunch) {
            SettingsController.getInstance(getContext().getApplicationContext()).setValue("is_first_launch", false);
            app().fireAppEvent(new MessageEvent(EventType.NAVIGATE_TO_SPLASH_SCREEN));
        } else {
            getActivity().finish();
        }
    }

    /**
     * Creates each page as a new IntroGuideDetailFragment with its position as the page index.
     * getCount has to match the cases in IntroGuideDetailFragment.setData; any page past index 4
     * would show no guide image or text.
     */
    class IntroGuideSectionPagerAdapter extends FragmentPagerAdapter {
        public IntroGuideSectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            IntroGuideDetailFragment fragment = IntroGuideDetailFragment.newInstance();
            // Positions 0 to 4 pass straight through as the index, which is set before the pager
            // attaches the fragment.
            fragment.setPageIndex(position);
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 5 total pages.
            return 5;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Helpers.log(Log.ERROR,"IntroGuideSectionPagerAdapter","[destroyItem] : Position: " + position);
            container.removeView(container);
        }
    }
}
