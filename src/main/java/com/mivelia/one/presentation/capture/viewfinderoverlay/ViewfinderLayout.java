/*
 * A FrameLayout that hands both touch interception and touch handling to one optional listener, so
 * viewfinder gestures are handled outside the view. With no listener set, both methods return
 * false, so no events are intercepted or consumed here.
 */
package com.mivelia.one.presentation.capture.viewfinderoverlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ViewfinderLayout extends FrameLayout {

    public interface ViewfinderTouchListener {
        boolean onViewfinderTouchEvent(MotionEvent ev);
        boolean onViewfinderInterceptTouchEvent(MotionEvent ev);
    }

    private ViewfinderTouchListener mViewfinderTouchListener;

    public ViewfinderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mViewfinderTouchListener != null) {
            // If the listener returns true, the gesture is taken from the children and later
            // events go to onTouchEvent.
            return mViewfinderTouchListener.onViewfinderInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mViewfinderTouchListener != null) {
            return mViewfinderTouchListener.onViewfinderTouchEvent(ev);
        }
        return false;
    }

    /**
     * Passing null removes the listener.
     */
    public void setViewfinderTouchListener(ViewfinderTouchListener viewfinderTouchListener) {
        mViewfinderTouchListener = viewfinderTouchListener;
    }
}
