/*
 * Draws focus-feedback rectangles over the viewfinder from four pieces of state: the latest focus
 * status, the face detection status, a manual-focus flag and a show-ROI flag. Each has a setter
 * that triggers a redraw. Positions in the statuses are fractions of the view size and are scaled
 * to pixels at draw time. A tap focus in progress draws a white frame and a completed tap focus
 * draws an accent frame. Otherwise, in auto focus, detected faces are outlined, or with no faces
 * the focus ROI is framed while FOCUSED and the show flag is set.
 */
package com.mivelia.one.presentation.capture.viewfinderoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.generated.request.FaceDetectionStatus;
import com.mivelia.infrastructure.generated.request.FocusState;
import com.mivelia.infrastructure.generated.request.FocusStatus;
import com.mivelia.infrastructure.generated.request.Roi;
import com.mivelia.one.R;

public class TapToFocusView extends View {

    private final Paint mFocusRectPaint = new Paint();
    private final Paint mFocusingRectPaint = new Paint();

    private boolean mIsManualFocus;
    private boolean mShowRoi;

    /**
     * Defaults from CameraService let onDraw run before any event has arrived.
     */
    private FaceDetectionStatus mFaceDetectionStatus = CameraService.Companion.getDefaultFaceDetectionStatus();
    private FocusStatus mFocusStatus = CameraService.Companion.getDefaultFocusStatus();

    public TapToFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        TypedValue typedValue = new TypedValue();
        // The theme's accent colour is used for completed-focus and face frames.
        context.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
        mFocusRectPaint.setColor(typedValue.data);
        mFocusRectPaint.setStyle(Paint.Style.STROKE);
        mFocusRectPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.tapToFocusRect_border_width));

        mFocusingRectPaint.setColor(Color.WHITE);
        mFocusingRectPaint.setStyle(Paint.Style.STROKE);
        mFocusingRectPaint.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.tapToFocusRect_border_width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The cases are checked in order: tap focusing, tap focused, then the auto-focus cases.
        // Manual focus without a tap state draws nothing.
        if (mFocusStatus.getState() == FocusState.FOCUSING_ON_TAP) {
            // The ROI gives the frame's centre as a fraction; for example, x = 0.5 on a 1080 px
            // width gives cx = 540.
            int cx = (int) (width * mFocusStatus.getRoi().getX());
            int cy = (int) (height * mFocusStatus.getRoi().getY());

            // The frame has a fixed size from resources and is centred on the ROI point.
            int frameWidth = getResources().getDimensionPixelSize(R.dimen.tapToFocusRectFrame_width);
            int frameHeight = getResources().getDimensionPixelSize(R.dimen.tapToFocusRectFrame_height);
            int frameHalfWidth = frameWidth / 2;
            int frameHalfHeight = frameHeight / 2;

            canvas.drawRect(cx - frameHalfWidth, cy - frameHalfHeight, cx + frameHalfWidth, cy + frameHalfHeight, mFocusingRectPaint);
        } else if (mFocusStatus.getState() == FocusState.FOCUSED_ON_TAP) {
            int cx = (int) (width * mFocusStatus.getRoi().getX());
            int cy = (int) (height * mFocusStatus.getRoi().getY());

            int frameWidth = getResources().getDimensionPixelSize(R.dimen.tapToFocusRectFrame_width);
            int frameHeight = getResources().getDimensionPixelSize(R.dimen.tapToFocusRectFrame_height);
            int frameHalfWidth = frameWidth / 2;
            int frameHalfHeight = frameHeight / 2;

            canvas.drawRect(cx - frameHalfWidth, cy - frameHalfHeight, cx + frameHalfWidth, cy + frameHalfHeight, mFocusRectPaint);
        } else if (!mIsManualFocus) {
            if (mFaceDetectionStatus.getFaces().size() > 0) {
                //Draw face roi
                for (Roi face : mFaceDetectionStatus.getFaces()) {
                    // A face's x and y are its centre and its width and height are fractions of
                    // the view. For example, width 0.2 on 1000 px gives a 200 px box, extending
                    // 100 px each side.
                    int cx = (int) (width * face.getX());
                    int cy = (int) (height * face.getY());
                    int faceWidth = (int) (width * face.getWidth());
                    int faceHeight = (int) (height * face.getHeight());

                    int faceHalfWidth = faceWidth / 2;
                    int faceHalfHeight = faceHeight / 2;

                    canvas.drawRect(cx - faceHalfWidth, cy - faceHalfHeight, cx + faceHalfWidth, cy + faceHalfHeight, mFocusRectPaint);
                }
            } else {
                // The ROI frame is shown only while TapToFocusFragment's display timer holds the
                // show flag on.
                if (mFocusStatus.getState() == FocusState.FOCUSED && mShowRoi) {
                    int cx = (int) (width * mFocusStatus.getRoi().getX());
                    int cy = (int) (height * mFocusStatus.getRoi().getY());

                    int frameWidth = getResources().getDimensionPixelSize(R.dimen.tapToFocusRectFrame_width);
                    int frameHeight = getResources().getDimensionPixelSize(R.dimen.tapToFocusRectFrame_height);
                    int frameHalfWidth = frameWidth / 2;
                    int frameHalfHeight = frameHeight / 2;

                    canvas.drawRect(cx - frameHalfWidth, cy - frameHalfHeight, cx + frameHalfWidth, cy + frameHalfHeight, mFocusRectPaint);
                }
            }
        }
    }

    public void setFocusStatus(FocusStatus focusStatus) {
        mFocusStatus = focusStatus;
        invalidate();
    }

    public void setFaceDetectionStatus(FaceDetectionStatus faceDetectionStatus) {
        mFaceDetectionStatus = faceDetectionStatus;
        invalidate();
    }

    /**
     * This and setShowRoi redraw only when the flag actually changes.
     */
    public void setManualFocus(boolean isManualFocus) {
        if (isManualFocus != mIsManualFocus) {
            mIsManualFocus = isManualFocus;
            invalidate();
        }
    }

    public void setShowRoi(boolean showRoi) {
        if (showRoi != mShowRoi) {
            mShowRoi = showRoi;
            invalidate();
        }
    }

}
