/*
 * Serves a fixed fragment array to a FragmentPagerAdapter: the page count is the array length, and
 * each position returns the array element at that index.
 */
package com.oblavan.tabview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public abstract class ListPagerAdapter extends FragmentPagerAdapter {

    public ListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments().length;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments()[position];
    }

    public abstract Fragment[] fragments();
}
