/*
 * Each touch event goes first to a ScaleGestureDetector and then to a GestureDetector. Each
 * detector calls one inner dispatcher, which passes the callback to the listeners of its kind in
 * the order they were added. For callbacks that return a boolean, the dispatcher combines the
 * listeners' answers with the non-short-circuit |=, so every listener is still called after one
 * has returned true. With no listeners, each boolean callback answers false.
 */
package com.mivelia.one.presentation.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent view that takes every touch on it and reports the gestures it detects (taps,
 * scrolls, flings, long presses, pinches) to all the listeners added to it.
 */
public class GestureView extends View {

    /**
     * Listeners are kept in the order they were added, and the dispatchers walk these lists on
     * each callback. No method here removes an entry.
     */
    private final List<GestureDetector.OnGestureListener> mGestureListeners = new ArrayList<>();
    private final List<ScaleGestureDetector.OnScaleGestureListener> mScaleGestureListeners = new ArrayList<>();

    /**
     * Both detectors are built once in the constructor, each tied to its dispatcher, so listeners
     * added later are still reached.
     */
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    public GestureView(Context context) {
        this(context, null);
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDispatcher());
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDispatcher());
    }

    public void addGestureListener(GestureDetector.OnGestureListener listener) {
        mGestureListeners.add(listener);
    }

    public void addScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener listener) {
        mScaleGestureListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event before the gesture detector, so for one event the
        // scale callbacks run before any tap or scroll callback.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Returning true for ACTION_DOWN keeps the rest of the touch stream coming to this view,
        // so both detectors see whole gestures whatever the listeners answer.
        return true;
    }

    /**
     * Hands each gesture to every listener; it counts as handled when one of them handled it.
     */
    private class GestureDispatcher implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            boolean handled = false;
            for (GestureDetector.OnGestureListener listener : mGestureListeners) {
                // Each listener's answer is ORed into the result, but onTouchEvent ignores that
                // result and returns true anyway.
                handled |= listener.onDown(e);
            }
            return handled;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            for (GestureDetector.OnGestureListener listener : mGestureListeners) {
                listener.onShowPress(e);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean handled = false;
            for (GestureDetector.OnGestureListener listener : mGestureListeners) {
                handled |= listener.onSingleTapUp(e);
            }
            return handled;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean handled = false;
            for (GestureDetector.OnGestureListener listener : mGestureListeners) {
                handled |= listener.onScroll(e1, e2, distanceX, distanceY);
            }
            return handled;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            for (GestureDetector.OnGestureListener listener : mGestureListeners) {
                listener.onLongPress(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean handled = false;
            for (GestureDetector.OnGestureListener listener : mGestureListeners) {
                handled |= listener.onFling(e1, e2, velocityX, velocityY);
            }
            return handled;
        }
    }

    private class ScaleGestureDispatcher implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            boolean handled = false;
            for (ScaleGestureDetector.OnScaleGestureListener listener : mScaleGestureListeners) {
                // A true answer makes the ScaleGestureDetector measure the next scale factor from
                // this event. Because the answers are ORed, one listener returning true does that
                // for every listener.
                handled |= listener.onScale(detector);
            }
            return handled;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            boolean begin = false;
            for (ScaleGestureDetector.OnScaleGestureListener listener : mScaleGestureListeners) {
                // If no listener returns true here, for example when none has been added, the
                // detector ignores the rest of this pinch and sends no onScale or onScaleEnd for
                // it.
                begin |= listener.onScaleBegin(detector);
            }
            return begin;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            for (ScaleGestureDetector.OnScaleGestureListener listener : mScaleGestureListeners) {
                // Every listener gets the end, including any that answered false to onScaleBegin.
                listener.onScaleEnd(detector);
            }
        }
    }
}
