package com.oblavan.audiocompressor.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages the given fragments in order. Only the current page is resumed; the others are kept
 * started, and all of them are created when the pager lays out its offscreen pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments;

    public SectionsPagerAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
