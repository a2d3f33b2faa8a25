/*
 * Feeds a ViewPager from a fixed list of fragments and gives the tab strip one title per page, by
 * default the friend-request and phone-contacts titles.
 */
package com.pritelix.im.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager over a fixed list of fragments for the new-friends screen; page titles feed the tab strip
 * (friend requests, then phone contacts).
 */
public class NewFragmentAdapter extends FragmentPagerAdapter {

    private static final String[] DEFAULT_TITLES = {"好友请求", "手机通讯录"};

    private final List<Fragment> fragments;
    private final String[] titles;

    public NewFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, DEFAULT_TITLES);
    }

    public NewFragmentAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm);
        // Null inputs become empty, so getCount is 0 and every title lookup falls back to empty.
        this.fragments = fragments != null ? fragments : new ArrayList<Fragment>();
        this.titles = titles != null ? titles : new String[0];
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages beyond the end of the titles array get an empty title, e.g. a third fragment with
        // the two default titles.
        return position < titles.length ? titles[position] : "";
    }
}
