package com.mivelia.one.presentation.capture.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.generated.request.CaptureParameters;
import com.mivelia.one.presentation.utils.camera.CaptureParameter;

/**
 * Vertical wheel of the values of one setting. Dragging or flinging turns it, it settles on the
 * nearest row, and the row on the centre line is the selected value. A tap reports the tapped
 * row's offset from the centre row (0 for the centre row itself) and turns the wheel to that row.
 */
public class CapturePicker extends View {

    public interface OnValueChangeListener {
        /**
         * The value is the selected entry of the params given to setUserParams.
         */
        void onValueChange(CapturePicker wheelPicker, Setting setting, int value);
    }

    public interface OnTapListener {
        /**
         * The value is the tapped row's offset from the centre row: 0 for the centre row,
         * negative above it, positive below it.
         */
        void onTap(CapturePicker wheelPicker, int value);
    }

    private static final int SETTLE_DURATION_MS = 200;

    private final GestureDetector mGestureDetector;
    private final OverScroller mScroller;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowHeight;
    private final int mIconSize;

    private Setting mSetting;
    private int[] mParams = new int[0];
    private CaptureParameters mCaptureParameters;
    private boolean mApplyOnRelease;
    private OnValueChangeListener mOnValueChangeListener;
    private OnTapListener mOnTapListener;

    /**
     * How far the wheel is turned, in pixels: index * row height puts that index on the centre
     * line.
     */
    private float mScrollOffset;
    private int mSelectedIndex;
    /**
     * The index last reported to the listener or set by setValue.
     */
    private int mAppliedIndex;
    /**
     * True while the scroller runs a fling, which a settle on the nearest row follows.
     */
    private boolean mFlinging;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (!mScroller.computeScrollOffset()) {
                return;
            }
            setScrollOffset(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                onScrollerFinished();
            } else {
                postOnAnimation(this);
            }
        }
    };

    public CapturePicker(Context context) {
        this(context, null);
    }

    public CapturePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                getResources().getDisplayMetrics());
        mIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        mLinePaint.setColor(Color.WHITE);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public void setOnTapListener(OnTapListener listener) {
        mOnTapListener = listener;
    }

    /**
     * With true, a new value is reported only once the finger is lifted and the wheel has
     * settled; with false, each row that reaches the centre line while turning is reported.
     */
    public void setApplyOnRelease(boolean applyOnRelease) {
        mApplyOnRelease = applyOnRelease;
    }

    /**
     * Shows the given values of the setting, top to bottom, with the first one selected.
     */
    public void setUserParams(Setting setting, int[] params) {
        mSetting = setting;
        mParams = params;
        moveTo(0);
    }

    /**
     * Selects the row holding this value without reporting it. A value that is not among the
     * params leaves the selection as it is.
     */
    public void setValue(int value) {
        for (int i = 0; i < mParams.length; i++) {
            if (mParams[i] == value) {
                moveTo(i);
                return;
            }
        }
    }

    /**
     * The current frame's parameters, shown next to the selected P shift step.
     */
    public void setCaptureParameters(CaptureParameters captureParameters) {
        mCaptureParameters = captureParameters;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mParams.length == 0) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScroller.isFinished()) {
            settle();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;

        // Lines above and below the selected row
        canvas.drawLine(0, centerY - mRowHeight / 2, getWidth(), centerY - mRowHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + mRowHeight / 2, getWidth(), centerY + mRowHeight / 2, mLinePaint);

        for (int i = 0; i < mParams.length; i++) {
            float rowCenterY = centerY + i * mRowHeight - mScrollOffset;
            if (rowCenterY < -mRowHeight || rowCenterY > getHeight() + mRowHeight) {
                continue;
            }
            // Rows fade with their distance from the centre line.
            float distance = Math.min(1f, Math.abs(rowCenterY - centerY) / Math.max(centerY, 1f));
            int alpha = (int) (255 * (1f - 0.7f * distance));
            drawRow(canvas, i, centerX, rowCenterY, alpha);
        }
    }

    private void drawRow(Canvas canvas, int index, float centerX, float centerY, int alpha) {
        int value = mParams[index];
        String text;
        Drawable icon = null;
        if (mSetting == Setting.P_SHIFT) {
            text = value > 0 ? "+" + value : String.valueOf(value);
            if (index == mSelectedIndex && mCaptureParameters != null) {
                text += "   " + getLabel(Setting.EXPOSURE_TIME, mCaptureParameters.getExposureTime().ordinal())
                        + "   " + getLabel(Setting.APERTURE, mCaptureParameters.getAperture().ordinal());
            }
        } else {
            CaptureParameter.Representation representation = getRepresentation(mSetting, value);
            if (representation.getString() != null) {
                text = representation.getCharSequence().toString();
            } else {
                text = null;
                icon = ResourcesCompat.getDrawable(getResources(), representation.getIcon(), null);
            }
        }

        if (text != null) {
            mTextPaint.setAlpha(alpha);
            float baseline = centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(text, centerX, baseline, mTextPaint);
        } else if (icon != null) {
            icon = icon.mutate();
            int left = (int) (centerX - mIconSize / 2f);
            int top = (int) (centerY - mIconSize / 2f);
            icon.setBounds(left, top, left + mIconSize, top + mIconSize);
            icon.setAlpha(alpha);
            icon.draw(canvas);
        }
    }

    private static CaptureParameter.Representation getRepresentation(Setting setting, int value) {
        return new CaptureParameter.Builder(setting).setUserParam(value).build().getUserParamRepresentation();
    }

    private static String getLabel(Setting setting, int value) {
        return getRepresentation(setting, value).getCharSequence().toString();
    }

    private void moveTo(int index) {
        mScroller.forceFinished(true);
        mFlinging = false;
        mSelectedIndex = index;
        mAppliedIndex = index;
        mScrollOffset = index * mRowHeight;
        invalidate();
    }

    private float getMaxScrollOffset() {
        return Math.max(0, mParams.length - 1) * mRowHeight;
    }

    private void setScrollOffset(float offset) {
        mScrollOffset = Math.max(0, Math.min(offset, getMaxScrollOffset()));
        updateSelection(false);
        invalidate();
    }

    /**
     * Selects the row on the centre line and reports it when it differs from the last reported
     * one, while turning only if values apply without waiting for the release.
     */
    private void updateSelection(boolean settled) {
        if (mParams.length == 0) {
            return;
        }
        int index = Math.round(mScrollOffset / mRowHeight);
        mSelectedIndex = Math.max(0, Math.min(index, mParams.length - 1));
        if ((settled || !mApplyOnRelease) && mSelectedIndex != mAppliedIndex) {
            mAppliedIndex = mSelectedIndex;
            if (mOnValueChangeListener != null) {
                mOnValueChangeListener.onValueChange(this, mSetting, mParams[mSelectedIndex]);
            }
        }
    }

    private void scrollToIndex(int index) {
        int from = Math.round(mScrollOffset);
        int to = Math.round(index * mRowHeight);
        if (from == to) {
            mScrollOffset = to;
            updateSelection(true);
            invalidate();
            return;
        }
        mScroller.startScroll(0, from, 0, to - from, SETTLE_DURATION_MS);
        postOnAnimation(mScrollStep);
    }

    /**
     * Turns the wheel to the row nearest the centre line.
     */
    private void settle() {
        scrollToIndex(Math.round(mScrollOffset / mRowHeight));
    }

    private void onScrollerFinished() {
        if (mFlinging) {
            mFlinging = false;
            settle();
        } else {
            updateSelection(true);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            mScroller.forceFinished(true);
            mFlinging = false;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            setScrollOffset(mScrollOffset + distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mFlinging = true;
            mScroller.fling(0, Math.round(mScrollOffset), 0, Math.round(-velocityY),
                    0, 0, 0, Math.round(getMaxScrollOffset()));
            postOnAnimation(mScrollStep);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int rows = Math.round((e.getY() - getHeight() / 2f) / mRowHeight);
            int target = Math.max(0, Math.min(mSelectedIndex + rows, mParams.length - 1));
            if (mOnTapListener != null) {
                mOnTapListener.onTap(CapturePicker.this, target - mSelectedIndex);
            }
            if (target != mSelectedIndex) {
                scrollToIndex(target);
            }
            return true;
        }
    }
}
