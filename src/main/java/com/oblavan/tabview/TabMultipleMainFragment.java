/*
 * Builds a swipeable tab pager inside a FrameLayout; subclasses supply the page fragments and
 * finish setup in onCreate(View), which runs only after the pager is added and given its adapter.
 */
package com.oblavan.tabview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public abstract class TabMultipleMainFragment extends Fragment {

    public static final int VIEW_ID = 2658;

    private TabViewPager viewPager;
    private ListPagerAdapter pagerAdapter;

    public abstract Fragment[] fragments();

    public abstract void onCreate(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout frameLayout = new FrameLayout(getContext());

        // The adapter calls back into this fragment's fragments() on every count or item request,
        // so the pages always come from the subclass.
        pagerAdapter = new ListPagerAdapter(getFragmentManager()) {

            @Override
            public Fragment[] fragments() {
                return TabMultipleMainFragment.this.fragments();
            }
        };

        viewPager = new TabViewPager(frameLayout.getContext());
        // FragmentPagerAdapter tags its fragments with the pager's id, so the id is set before the
        // adapter is attached.
        viewPager.setId(VIEW_ID);
        frameLayout.addView(viewPager);

        viewPager.setSwipeEnabled(true);

        viewPager.setAdapter(pagerAdapter);

        onCreate(frameLayout);

        return frameLayout;
    }

    public TabViewPager getViewPager() {
        return viewPager;
    }

    public ListPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }
}
