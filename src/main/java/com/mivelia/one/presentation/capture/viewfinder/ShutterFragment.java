/*
 * Animates a progress bar across the expected length of the current capture. Each camera-service
 * connection starts one animation, sized from the exposure time and photo format and advanced by
 * the time already elapsed, so the bar matches a capture that began before the fragment appeared.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.generated.request.PhotoFormat;
import com.mivelia.one.R;
import com.mivelia.one.base.BaseFragment;

public class ShutterFragment extends BaseFragment {

    @BindView(R.id.capture_shutter_progressbar)
    ProgressBar mShutterProgressBar;

    private Unbinder mUnbinder;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_capture_shutter, container, /* attachToRoot */ false);
        mUnbinder = ButterKnife.bind(this, fragmentView);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onCameraServiceConnected(CameraService cameraService) {
        super.onCameraServiceConnected(cameraService);
        // The capture status and settings read next are used once the service is connected.
        shutterSingleShot();
    }

    private void shutterSingleShot() {
        int duration = getCaptureStatus().getExposureTime(); // JPEG acquisition takes the same time as exposure
        if (getCameraSettings().getPhotoFormat() == PhotoFormat.SUPER_RAW) {
            // For example, an exposure of 2000 gives 8000 in SUPER_RAW format.
            duration *= 4; // Super Raw acquisition takes longer than the exposure itself
        }
        // For example, an exposure of 30 still animates over 100, so the bar is visible instead of
        // jumping to full.
        duration = Math.max(duration, 100/*ms*/); // progress bar ends at least after 100ms
        ObjectAnimator animator = ObjectAnimator.ofInt(mShutterProgressBar, "progress", 0, mShutterProgressBar.getMax()).setDuration(duration);
        // Starting it cancels the animation of a connection before, which drives the same bar.
        animator.setAutoCancel(true);
        animator.start();
        // Seeking after start jumps to the elapsed point; with a 2000 duration and 500 elapsed the
        // bar starts a quarter full.
        animator.setCurrentPlayTime(getCaptureStatus().getElapsedTime());
    }

    @Override
    protected String getLogTag() {
        return "ShutterFragment";
    }
}
