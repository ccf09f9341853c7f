/*
 * Turns single taps on the viewfinder into focus-region requests and keeps the TapToFocusView
 * overlay in step with camera events from the event bus. Three restartable countdown timers handle
 * timeouts. The first clears the ROI if a tap focus is still running when it expires. The second,
 * longer one clears it after a tap focus starts or completes, unless video is recording. The third
 * keeps the focused region visible for a limited time after a FOCUSED event. onStop cancels every
 * timer, and onDestroyView drops the view reference.
 */
package com.mivelia.one.presentation.capture.viewfinderoverlay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.camera.FaceDetectionStatusEvent;
import com.mivelia.infrastructure.camera.FocusEvent;
import com.mivelia.infrastructure.camera.FocusStatusEvent;
import com.mivelia.infrastructure.generated.request.FocusState;
import com.mivelia.one.R;
import com.mivelia.one.app.StateService;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.capture.CaptureActivity;
import com.mivelia.one.presentation.utils.RestartableCountdownTimer;

import org.greenrobot.eventbus.Subscribe;

public class TapToFocusFragment extends BaseFragment {

    private TapToFocusView mFocusView;

    /**
     * This timer is restarted on each FOCUSING_ON_TAP status and cancelled once the tap focus
     * completes, so it only finishes when focusing takes too long.
     */
    private final RestartableCountdownTimer mTapToFocusCancelTimer = new RestartableCountdownTimer(3000, 1000) {

        @Override
        public void onFinish() {
            CameraService cameraService = getCameraService();
            // In manual focus the ROI is left as it is.
            if (cameraService == null || cameraService.getCameraSettings().isManualFocus()) {//this is for clear ROI
                return;
            }

            cameraService.clearROI();
        }
    };

    private final RestartableCountdownTimer mTapToFocusResetTimer = new RestartableCountdownTimer(15000, 1000) {

        @Override
        public void onFinish() {
            CameraService cameraService = getCameraService();
            // The ROI is kept while video is recording.
            if (cameraService == null || cameraService.getVideoRecordingStatus().getIsRecording()) {//this is to reset focus when not recording
                return;
            }

            cameraService.clearROI();
        }
    };

    /**
     * Its start, cancel and finish callbacks toggle the overlay's ROI flag, so the focused frame
     * shows only while this timer runs.
     */
    private final RestartableCountdownTimer mFocusResetTimer = new RestartableCountdownTimer(3000, 1000) {
        @Override
        public void onStart() {
            mFocusView.setShowRoi(true);
        }

        @Override
        public void onCancel() {
            mFocusView.setShowRoi(false);
        }

        @Override
        public void onFinish() {
            mFocusView.setShowRoi(false);
        }
    };

    @Override
    protected String getLogTag() {
        return "TapToFocusFragment";
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_capture_viewfinder_overlay_tap_to_focus, container, false);
        // The layout's root must be a TapToFocusView, or this cast fails.
        mFocusView = (TapToFocusView) view;
        return view;
    }

    @Override
    public void onDestroyView() {
        // The event handlers see null after this; only the settings handler checks for it.
        mFocusView = null;
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        mTapToFocusCancelTimer.cancel();
        mTapToFocusResetTimer.cancel();
        mFocusResetTimer.cancel();
        super.onStop();
    }

    /**
     * Sticky subscriptions also receive the latest posted event when registered. An upside-down
     * camera rotates the overlay 180°, matching the coordinate flip in onSingleTapUp.
     */
    @Subscribe(sticky = true)
    public void onEvent(CameraService.CameraOrientationEvent event) {
        mFocusView.setRotation(event.isUpsideDown() ? 180 : 0);
    }

    @Subscribe(sticky = true)
    public void onEvent(CameraSettingsEvent event) {
        // mFocusView is null once the view has been destroyed
        if (mFocusView == null) return;
        mFocusView.setManualFocus(event.getSettings().isManualFocus());
    }

    @Subscribe(sticky = true)
    public void onEvent(FaceDetectionStatusEvent event) {
        mFocusView.setFaceDetectionStatus(event.getFaceDetectionStatus());
    }

    @Subscribe(sticky = true)
    public void onEvent(FocusStatusEvent event) {
        mFocusView.setFocusStatus(event.getFocusStatus());
        // Cancel the focus on tap request when timeout
        if (event.getFocusStatus().getState() == FocusState.FOCUSING_ON_TAP) {
            mTapToFocusCancelTimer.restart();
            mTapToFocusResetTimer.restart();
        } else if (event.getFocusStatus().getState() == FocusState.FOCUSED_ON_TAP) {
            mTapToFocusCancelTimer.cancel();
            mTapToFocusResetTimer.restart();
        } else {
            mTapToFocusCancelTimer.cancel();
            mTapToFocusResetTimer.cancel();
        }
    }

    /**
     * This subscription is not sticky, so only events posted while registered restart or cancel
     * the display timer.
     */
    @Subscribe
    public void onEvent(FocusEvent event) {
        if (event.getFocusStatus().getState() == FocusState.FOCUSED) {
            mFocusResetTimer.restart();
        } else {
            mFocusResetTimer.cancel();
        }
    }

    /**
     * Returns true only when a focus region was sent to the camera service. It returns false with
     * no service, or when the capture state is neither idle nor only video recording.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        CameraService cameraService = getCameraService();
        if (cameraService == null) {
            return false;
        }

        boolean isIdleOrCDProcessing = CaptureActivity.isIdle(getStates());
        // tap to focus is also allowed while only video recording is active
        boolean isRecording = getStates().containsOnly(StateService.State.VIDEO_RECORDING);
        if (!isIdleOrCDProcessing && !isRecording) {
            return false;
        }

        float x = e.getX();
        float y = e.getY();
        // The overlay is rotated 180° here, so the tap is mirrored into camera space. For example,
        // x = 200 on a 1000 px wide view becomes 800.
        if (cameraService.isCameraUpsideDown()) {
            x = mFocusView.getWidth() - x;
            y = mFocusView.getHeight() - y;
        }
        // The ROI is sent as fractions of the view size, for example 800/1000 = 0.8.
        cameraService.setROI(
                x / mFocusView.getWidth(),
                y / mFocusView.getHeight()
        );
        return true;
    }

}
