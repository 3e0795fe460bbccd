/*
 * Lets swipe paging be switched off at runtime. While the flag is false, both touch entry points
 * return false, so the ViewPager's drag handling never sees the gesture. Swiping is on by default.
 */
package com.oblavan.utils.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe paging can be turned off; pages then change only through setCurrentItem.
 */
public class TabViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The && short-circuits: with swiping off, super.onTouchEvent is not called at all, so no
        // drag can begin.
        return swipeEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
