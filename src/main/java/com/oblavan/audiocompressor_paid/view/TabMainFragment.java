/*
 * Hosts two tab pages, the file list first and compression second in the order fragments returns
 * them, and turns off swiping between them.
 */
package com.oblavan.audiocompressor_paid.view;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.oblavan.tabview.TabMultipleMainFragment;

public class TabMainFragment extends TabMultipleMainFragment {

    public TabMainFragment() {

    }


    @Override
    public Fragment[] fragments() {
        return new Fragment[]{
                new TabListFragment(),
                new TabCompressFragment()
        };
    }

    @Override
    public void onCreate(View rootView) {
        getViewPager().setSwipeEnabled(false);
    }
}
