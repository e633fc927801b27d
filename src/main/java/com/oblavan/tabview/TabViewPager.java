/*
 * One flag gates both touch paths of the pager. While it is false, the pager neither takes touches
 * from its children nor scrolls on touches sent to it.
 */
package com.oblavan.tabview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem from code always works.
 */
public class TabViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture to the page's child views instead of letting the
        // pager start a drag.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also reports the event as unhandled, so the pager itself never pages on
        // touch.
        return swipeEnabled && super.onTouchEvent(event);
    }
}
