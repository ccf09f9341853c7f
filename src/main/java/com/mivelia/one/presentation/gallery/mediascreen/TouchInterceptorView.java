/*
 * A view that starts hidden with a fixed background color and consumes every touch while visible,
 * so views beneath it receive none.
 */
package com.mivelia.one.presentation.gallery.mediascreen;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class TouchInterceptorView extends View {
    public TouchInterceptorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#8A000000"));
        setVisibility(GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
