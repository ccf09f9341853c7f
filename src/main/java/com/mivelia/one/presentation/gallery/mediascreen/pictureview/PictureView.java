/*
 * Shows a large picture that can be pinch-zoomed, double-tap zoomed, scrolled and flung, drawing a
 * low-resolution preview until a decoded region of the full picture arrives. Touch gestures and
 * the dynamic animations all change zoom and position in the shared PictureRegion, and each change
 * goes through updateView, which keeps at most one DecodeRegionAsyncTask running for the visible
 * region. When a task reports back through onRegionDecoded, the view either redraws or, if the
 * visible region moved in the meantime, starts another decode. Rotation is held in
 * PictureTransform: PictureRegion receives rotated dimensions, and onDraw rotates the drawing
 * back. Full-resolution decoding needs setPictureBytes with non-null data, and onGlobalLayout
 * supplies the view size and the zoom ceiling.
 */
package com.mivelia.one.presentation.gallery.mediascreen.pictureview;

import app.logging.AppLog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import java.io.IOException;

/**
 * Listens for layout passes to learn its own size, and receives decoded regions through the task
 * callback.
 */
public class PictureView extends View implements ViewTreeObserver.OnGlobalLayoutListener, DecodeRegionAsyncTask.OnRegionDecodedCallback {

    /**
     * Called on a confirmed single tap, but only once a full-picture decoder exists.
     */
    public interface Listener {
        void onSingleTapConfirmed();
    }

    /**
     * Holds zoom, normalized position, the view, picture and preview dimensions, and the region to
     * decode; it is also passed to each decode task.
     */
    private final PictureRegion mPictureRegion = new PictureRegion();
    private final PictureTransform mPictureTransform = new PictureTransform();
    /**
     * Scratch objects reused on every onDraw, so drawing allocates nothing.
     */
    private final Matrix mCanvasMatrix = new Matrix();
    private final RectF mCanvasRect = new RectF();

    private SpringAnimation mZoomAnimation;
    private FlingAnimation mFlingAnimationX;
    private FlingAnimation mFlingAnimationY;
    private GestureDetector mDetector;
    private ScaleGestureDetector mScaleDetector;

    private DecodeRegionAsyncTask mDecodeTask;
    private BitmapRegionDecoder mDecoder;
    private Bitmap mCanvasBitmap;
    private Bitmap mPreviewBitmap;
    /**
     * Points at whichever of the ping or pong bitmaps was handed to the latest task; mCanvasBitmap
     * is the bitmap that task returned.
     */
    private Bitmap mTaskBitmap;
    private Bitmap mPingTaskBitmap;
    private Bitmap mPongTaskBitmap;
    private Listener mListener;

    private float mDoubleTapX;
    private float mDoubleTapY;
    /**
     * Holds posX at touch down for the edge check in onScroll; -1 means no check is pending for
     * the rest of the gesture.
     */
    private float mPosXAtTouchDown = -1;

    public PictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDetector = new GestureDetector(context, new GestureListener());
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        // A damping ratio of 1.0 is critically damped, so zoom settles without overshoot.
        final SpringForce spring = new SpringForce();
        spring.setStiffness(1500.0f);
        spring.setDampingRatio(1.0f);

        mFlingAnimationX = new FlingAnimation(this, new PositionXProperty());
        mFlingAnimationX.setMinimumVisibleChange(0.001f);
        mFlingAnimationX.setFriction(1.15f);
        // Positions are normalized, so flings are clamped to the 0 to 1 range.
        mFlingAnimationX.setMinValue(0.0f);
        mFlingAnimationX.setMaxValue(1.0f);

        mFlingAnimationY = new FlingAnimation(this, new PositionYProperty());
        mFlingAnimationY.setMinimumVisibleChange(0.001f);
        mFlingAnimationY.setFriction(1.15f);
        mFlingAnimationY.setMinValue(0.0f);
        mFlingAnimationY.setMaxValue(1.0f);

        mZoomAnimation = new SpringAnimation(this, new ZoomAnimation());
        mZoomAnimation.setMinimumVisibleChange(0.001f);
        // The minimum of 0 is log(1), so the animated zoom never drops below 1x.
        mZoomAnimation.setMinValue(0.0f);
        mZoomAnimation.setSpring(spring);

        mPictureRegion.resetZoom();
    }

    @Override
    public void onGlobalLayout() {
        final int w = getWidth();
        final int h = getHeight();
        // Layout can run before the view has a size; a zero width or height is skipped.
        if (w > 0 && h > 0) {
            mPictureRegion.setViewDimension(getWidth(), getHeight(), Resources.getSystem().getDisplayMetrics().density);
            updateMaxZoom();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On touch down the parent is told not to intercept, so this view sees the gesture first;
        // onScroll may hand it back. Returning false while the zoom animation runs leaves the down
        // event unconsumed, so the rest of that gesture is not delivered here. Any running fling
        // is stopped by the new touch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            final ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            mPosXAtTouchDown = mPictureRegion.getPosX();
            if (mZoomAnimation.isRunning()) {
                return false;
            }
            mFlingAnimationX.cancel();
            mFlingAnimationY.cancel();
        }
        // Both detectors see every event, so pinch and scroll can be recognized in the same
        // gesture.
        mDetector.onTouchEvent(event);
        mScaleDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onRegionDecoded(Bitmap bitmap, Rect requestedRegion, Rect decodedRegion, int sampleSize) {
        // Clearing mDecodeTask lets updateView start the next decode.
        mCanvasBitmap = bitmap;
        mDecodeTask = null;

        mPictureRegion.setDecodedRegion(decodedRegion, sampleSize);

        // If the user moved or zoomed while the task ran, the decoded region is already stale, so
        // a new decode is started for the current region.
        if (!requestedRegion.equals(mPictureRegion.getRegion())) {
            updateView();
        } else {
            invalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The canvas region is counter-rotated about its center, so that after the canvas itself
        // is rotated by the angle, the bitmap lands back inside that region. At 90 degrees, a
        // 400x200 region maps to a 200x400 rectangle around the same center.
        mCanvasMatrix.setRotate(-mPictureTransform.getRotationAngle(),
                mPictureRegion.getCanvasRegion().centerX(), mPictureRegion.getCanvasRegion().centerY());

        mCanvasRect.set(mPictureRegion.getCanvasRegion());
        mCanvasMatrix.mapRect(mCanvasRect);

        Bitmap bitmap;
        Rect rect;
        // The decoded bitmap is preferred while its region is still valid. Its source rectangle
        // uses the bitmap's own pixel size: a decoded region 4000 wide at sample size 4 gives a
        // bitmap 1000 pixels wide. If there is neither a decoded bitmap nor a preview, nothing is
        // drawn.
        if (mCanvasBitmap != null && mPictureRegion.isDecodedBitmapRegionValid()) {
            bitmap = mCanvasBitmap;
            rect = mPictureTransform.mapRectInverse(
                    mPictureRegion.getDecodedBitmapRegion(),
                    mPictureRegion.getDecodedRegion().width() / mPictureRegion.getSampleSize(),
                    mPictureRegion.getDecodedRegion().height() / mPictureRegion.getSampleSize());
        } else if (mPreviewBitmap != null) {
            bitmap = mPreviewBitmap;
            rect = mPictureTransform.mapRectInverse(
                    mPictureRegion.getPreviewBitmapRegion(),
                    mPictureRegion.getPreviewWidth(), mPictureRegion.getPreviewHeight());
        } else {
            return;
        }

        canvas.save();
        canvas.rotate(mPictureTransform.getRotationAngle(),
                mPictureRegion.getCanvasRegion().centerX(), mPictureRegion.getCanvasRegion().centerY());
        canvas.drawBitmap(bitmap, rect, mCanvasRect, null);
        canvas.restore();
    }

    /**
     * The preview size is given to PictureRegion in rotated form, and a null preview sets it to 0
     * by 0. Redrawing and the zoom ceiling both depend on these dimensions.
     */
    public void setPreviewBitmap(Bitmap bitmap, int rotationAngle) {
        mPreviewBitmap = bitmap;
        if (bitmap != null) {
            mPictureTransform.setRotationAngle(rotationAngle);
            mPictureRegion.setPreviewDimension(
                    mPictureTransform.mapWidth(bitmap.getWidth(), bitmap.getHeight()),
                    mPictureTransform.mapHeight(bitmap.getWidth(), bitmap.getHeight()));
        } else {
            mPictureRegion.setPreviewDimension(0, 0);
        }
        updateView();
        updateMaxZoom();
    }

    public void setPictureBytes(byte[] data, int rotationAngle) {
        // Drops any pending decode and every bitmap from the previous picture, so the next
        // updateView allocates fresh ping and pong bitmaps.
        if (mDecodeTask != null) {
            mDecodeTask.cancel(false);
            mDecodeTask = null;
        }
        mDecoder = null;
        mCanvasBitmap = null;
        mTaskBitmap = null;
        mPingTaskBitmap = null;
        mPongTaskBitmap = null;

        if (data != null) {
            mPictureTransform.setRotationAngle(rotationAngle);
            // If the decoder cannot be created, the error is logged and mDecoder stays null, so
            // only the preview is drawn and single taps are not forwarded.
            try {
                mDecoder = BitmapRegionDecoder.newInstance(data, 0, data.length, false);
                mPictureRegion.setPictureDimension(
                        mPictureTransform.mapWidth(mDecoder.getWidth(), mDecoder.getHeight()),
                        mPictureTransform.mapHeight(mDecoder.getWidth(), mDecoder.getHeight()));
            } catch (IOException e) {
                AppLog.log(e);
            }
        }
        updateView();
        updateMaxZoom();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void resetZoom() {
        mPictureRegion.resetZoom();
        updateView();
    }

    // The zoom animation works on the logarithm of the zoom factor.
    private void updateMaxZoom() {
        // For example, a maximum zoom of 8 becomes a ceiling of about 2.08.
        mZoomAnimation.setMaxValue((float) Math.log(mPictureRegion.getMaxZoom()));
    }

    private void updateView() {
        // Only one task runs at a time. Changes made during a decode are caught by the region
        // comparison in onRegionDecoded, and invalidate runs every time so the preview redraws at
        // once.
        if (mDecoder != null && mDecodeTask == null) {
            switchPingPongBitmaps();
            mDecodeTask = new DecodeRegionAsyncTask(mDecoder, mTaskBitmap, mPictureRegion, mPictureTransform, this);
            mDecodeTask.execute();
        }
        invalidate();
    }

    // Alternates between two bitmaps so the decode task never writes into the one currently drawn.
    private void switchPingPongBitmaps() {
        // Both bitmaps are allocated lazily and at a fixed size; at 4 bytes per ARGB_8888 pixel,
        // each takes 19,961,856 bytes.
        if (mPingTaskBitmap == null) {
            mPingTaskBitmap = Bitmap.createBitmap(2736, 1824, Bitmap.Config.ARGB_8888);
        }
        if (mPongTaskBitmap == null) {
            mPongTaskBitmap = Bitmap.createBitmap(2736, 1824, Bitmap.Config.ARGB_8888);
        }
        // On the first call mTaskBitmap is null, so ping is chosen.
        if (mTaskBitmap == mPingTaskBitmap) {
            mTaskBitmap = mPongTaskBitmap;
        } else {
            mTaskBitmap = mPingTaskBitmap;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean handled = false;
            if (mListener != null && mDecoder != null) {
                mListener.onSingleTapConfirmed();
                handled = true;
            }
            return handled;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float targetZoom;
            // Zoom exactly 1.0 switches to 3x, anchored at the tap point. Any other zoom returns
            // to 1x with the anchor set to -1, which makes ZoomAnimation use the unanchored
            // setZoom. In log space the targets are about 1.0986 and 0.
            if (mPictureRegion.getZoom() == 1.0f) {
                targetZoom = 3.0f;
                mDoubleTapX = e.getX();
                mDoubleTapY = e.getY();
            } else {
                targetZoom = 1.0f;
                mDoubleTapX = -1;
                mDoubleTapY = -1;
            }
            // Cancelling first makes the spring start from the current zoom instead of retargeting
            // one that is already running.
            mZoomAnimation.cancel();
            mZoomAnimation.animateToFinalPosition((float) Math.log(targetZoom));
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            final float zoom = mPictureRegion.getZoom();
            final ViewParent parent = getParent();
            if (parent != null) {
                // Let the parent take over the gesture when not zoomed or when already at a horizontal edge.
                if (zoom == 1.0f ||
                        (distanceX < 0.0f && mPosXAtTouchDown == 0.0f) ||
                        (distanceX > 0.0f && mPosXAtTouchDown == 1.0f)) {
                    parent.requestDisallowInterceptTouchEvent(false);
                } else {
                    mPosXAtTouchDown = -1;
                }
            }

            // Scroll distance is the previous point minus the current one, so adding it moves the
            // position against the finger. The multipliers convert view pixels into normalized
            // position units.
            if (zoom > 1.0f) {
                mPictureRegion.setPosX(mPictureRegion.getPosX() + distanceX * mPictureRegion.getViewPixelToPosXMultiplier());
                mPictureRegion.setPosY(mPictureRegion.getPosY() + distanceY * mPictureRegion.getViewPixelToPosYMultiplier());
            }
            updateView();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mPictureRegion.getZoom() > 1.0f) {
                // Fling velocity has the opposite sign to scroll distance, so it is negated before
                // being scaled into position units per second.
                mFlingAnimationX.setStartVelocity(-velocityX * mPictureRegion.getViewPixelToPosXMultiplier()).start();
                mFlingAnimationY.setStartVelocity(-velocityY * mPictureRegion.getViewPixelToPosYMultiplier()).start();
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The zoom is multiplied by the detector's scale factor around the pinch focus; for
            // example, zoom 2 with factor 1.1 becomes 2.2.
            mPictureRegion.setZoom(mPictureRegion.getZoom() * detector.getScaleFactor(),
                    detector.getFocusX(), detector.getFocusY());
            updateView();
            return true;
        }
    }

    /**
     * Exposes the zoom to the spring as its natural logarithm, so equal spring steps give equal
     * zoom ratios.
     */
    private class ZoomAnimation extends FloatPropertyCompat<PictureView> {
        ZoomAnimation() {
            super("zoom");
        }

        @Override
        public float getValue(PictureView object) {
            return (float) Math.log(mPictureRegion.getZoom());
        }

        @Override
        public void setValue(PictureView object, float value) {
            final float newZoom = (float) Math.exp(value);
            // Anchors the zoom at the double-tap point if one was recorded, and otherwise uses
            // PictureRegion's own setZoom without a point.
            if (mDoubleTapX >= 0 && mDoubleTapY >= 0) {
                mPictureRegion.setZoom(newZoom, mDoubleTapX, mDoubleTapY);
            } else {
                mPictureRegion.setZoom(newZoom);
            }
            updateView();
        }
    }

    /**
     * Lets the fling drive posX directly. Every animation frame goes through updateView, so a
     * decode may be started mid-fling.
     */
    private class PositionXProperty extends FloatPropertyCompat<PictureView> {
        PositionXProperty() {
            super("posX");
        }

        @Override
        public float getValue(PictureView object) {
            return mPictureRegion.getPosX();
        }

        @Override
        public void setValue(PictureView object, float value) {
            mPictureRegion.setPosX(value);
            updateView();
        }
    }

    /**
     * Same as the horizontal property, but for posY.
     */
    private class PositionYProperty extends FloatPropertyCompat<PictureView> {
        PositionYProperty() {
            super("posY");
        }

        @Override
        public float getValue(PictureView object) {
            return mPictureRegion.getPosY();
        }

        @Override
        public void setValue(PictureView object, float value) {
            mPictureRegion.setPosY(value);
            updateView();
        }
    }
}
