package com.mivelia.one.presentation.gallery.mediascreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touch interception survives the IllegalArgumentException ("pointerIndex out of
 * range") that ViewPager can throw while a zoomable page handles a multi-touch gesture.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // The gesture stays with the page.
            return false;
        }
    }
}
