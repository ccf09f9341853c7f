package com.mivelia.infrastructure.stream;

import app.logging.AppLog;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * Tracks two states shared by both views. "Created" drives onCreate/onDestroy, and "surface valid"
 * drives onSurfaceValid/onSurfaceInvalid. Only the main surface view's validity is consulted.
 */
abstract class ViewfinderBase implements SurfaceHolder.Callback {
    private boolean mIsCreated = false;
    private boolean mIsSurfaceValid = false;

    final Context mContext;

    SurfaceHolder mSurfaceHolder;
    SurfaceHolder mMagnifierHolder;

    FrameSurfaceView mSurfaceView;
    FrameSurfaceView mMagnifierView;

    ViewfinderBase(Context context) {
        mContext = context;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onSurfaceValid() {
    }

    public void onSurfaceInvalid() {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        AppLog.debug("Viewfinder surface created");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The magnifier's surface shares this callback, but only the main surface counts.
        if (holder != mSurfaceHolder) {
            return;
        }

        // A change on an already valid surface reports invalid and then valid again, so subclasses
        // restart for the new format or size.
        if (mIsSurfaceValid) {
            onSurfaceInvalid();
        } else {
            mIsSurfaceValid = true;
        }

        onSurfaceValid();

        AppLog.debug("Viewfinder surface changed");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (holder != mSurfaceHolder) {
            return;
        }

        // The guard avoids a second onSurfaceInvalid when destroy() already reported one.
        if (mIsSurfaceValid) {
            mIsSurfaceValid = false;

            onSurfaceInvalid();
        }

        AppLog.debug("Viewfinder surface destroyed");
    }

    /**
     * Passing null tears down. Passing the current view does nothing.
     */
    void setSurfaceView(FrameSurfaceView view) {
        if (view == mSurfaceView) {
            return;
        }

        if (mSurfaceView != null) {
            // If a different view was previously set, detach
            // any previous callback before setting a new one
            mSurfaceView.setCallback(null);

            // If we already had a surface, tell observer that it's now invalid,
            // since a new surface is about to replace the old view
            destroy();
        }

        mSurfaceView = view;
        mSurfaceHolder = null;

        if (mSurfaceView != null) {
            // If we have a new view, obtain its holder, set ourselves as the callback
            // and notify any observer we already have a surface
            mSurfaceHolder = mSurfaceView.getHolder();

            // create() runs before the callback is attached, so an already valid surface is
            // reported right away.
            create();

            mSurfaceView.setCallback(this);
        }
    }

    /**
     * Replacing the magnifier also runs destroy() and create(). Subclasses therefore see the main
     * surface go invalid and valid again.
     */
    void setMagnifierView(FrameSurfaceView view) {
        if (view == mMagnifierView) {
            return;
        }

        if (mMagnifierView != null) {
            // If a different view was previously set, detach
            // any previous callback before setting a new one
            mMagnifierView.setCallback(null);

            // If we already had a surface, tell observer that it's now invalid,
            // since a new surface is about to replace the old view
            destroy();
        }

        mMagnifierView = view;
        mMagnifierHolder = null;

        if (mMagnifierView != null) {
            // If we have a new view, obtain its holder, set ourselves as the callback
            // and notify any observer we already have a surface
            mMagnifierHolder = view.getHolder();

            create();

            mMagnifierView.setCallback(this);
        }
    }

    /**
     * onCreate runs once per created state. onSurfaceValid runs whenever the main surface is
     * valid, even if already reported, so subclasses must tolerate repeats.
     */
    void create() {
        if (!mIsCreated) {
            onCreate();
            mIsCreated = true;
        }
        if (mSurfaceView != null && mSurfaceView.isSurfaceValid()) {
            mIsSurfaceValid = true;
            onSurfaceValid();
        }
    }

    /**
     * The surface is reported invalid before onDestroy, so subclasses release surface resources
     * while still created.
     */
    void destroy() {
        if (mIsSurfaceValid) {
            mIsSurfaceValid = false;
            onSurfaceInvalid();
        }

        if (mIsCreated) {
            onDestroy();
            mIsCreated = false;
        }
    }
}
