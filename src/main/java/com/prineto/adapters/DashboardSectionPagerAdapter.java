/*
 * Maps each pager position to a fresh page fragment, so the ViewPager using this adapter gets one
 * fragment per dashboard tab. getItem compares the position with the PagerTitle values in a fixed
 * order, and getCount sets how many positions the pager asks for.
 */
package com.prineto.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.prineto.enums.PagerTitle;
import com.prineto.fragments.AdmirersFragment;
import com.prineto.fragments.BackStageFragment;
import com.prineto.fragments.ContactsFragment;
import com.prineto.fragments.FindFriendsFragment;
import com.prineto.fragments.VideoRecordingFragment;
import com.prineto.utils.Constants;

/**
 * The dashboard's five pages, in the order of PagerTitle and Constants.PAGER_TITLES.
 */
public class DashboardSectionPagerAdapter extends FragmentPagerAdapter {

    public DashboardSectionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == PagerTitle.BACKSTAGE.getValue()) {
            return BackStageFragment.newInstance();
        } else if (position == PagerTitle.CONTACT.getValue()) {
            return ContactsFragment.newInstance();
        } else if (position == PagerTitle.FIND_FRIENDS.getValue()) {
            return FindFriendsFragment.newInstance();
        } else if (position == PagerTitle.ADMIRERS.getValue()) {
            return AdmirersFragment.newInstance();
        } else {
            // Any position not matched above gets the video recording page, including one that
            // equals none of the PagerTitle values.
            return VideoRecordingFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return Constants.NO_OF_PAGES;
    }
}
