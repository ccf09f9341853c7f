/*
 * Draws the still-photo viewfinder overlays: the advanced display (grid, capture parameters,
 * battery), the EV bias scale, the self-timer label and the timelapse stripes. Sticky event-bus
 * events for camera settings, capture parameters and capture status refresh these views, and they
 * may arrive after the views are unbound, so most handlers check for null first. Pinch gestures
 * change the digital zoom, a tap is passed to the focus child fragment, and a vertical fling
 * animates the advanced display in or out and saves the new choice in AppSettings. The battery
 * receiver is registered in onStart and removed in onStop.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.camera.CaptureParametersEvent;
import com.mivelia.infrastructure.camera.CaptureStatusEvent;
import com.mivelia.infrastructure.camera.DigitalZoomEvent;
import com.mivelia.infrastructure.generated.request.CaptureMode;
import com.mivelia.infrastructure.generated.request.CaptureState;
import com.mivelia.infrastructure.generated.request.CaptureStatus;
import com.mivelia.infrastructure.generated.request.StillDriveMode;
import com.mivelia.infrastructure.generated.request.TimelapseExportMode;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.capture.CaptureActivity;
import com.mivelia.one.presentation.capture.viewfinderoverlay.AdvancedDisplayView;
import com.mivelia.one.presentation.capture.viewfinderoverlay.EvBiasDisplayView;
import com.mivelia.one.presentation.capture.viewfinderoverlay.TapToFocusFragment;
import com.mivelia.one.presentation.utils.GestureView;

import org.greenrobot.eventbus.Subscribe;

public class StillLiveviewFragment extends BaseFragment
{
    @BindView(R.id.still_liveview_advanced_display_tip)
    View                   mAdvancedDisplayTip;
    @BindView(R.id.still_liveview_advanced_display)
    AdvancedDisplayView    mAdvancedDisplayView;
    @BindView(R.id.still_liveview_ev_bias_display)
    EvBiasDisplayView      mEvBiasDisplayView;
    @BindView(R.id.still_liveview_gesture)
    GestureView            mViewfinderGesture;
    @BindView(R.id.still_liveview_remaining_time_label)
    TextView               mRemainingTimeView;
    @BindView(R.id.still_liveview_timelapse_stripes)
    View                   mTimelapseStripes;
    /**
     * Last known zoom factor, kept between 1 and 3 by the scale listener. Pinch steps multiply it,
     * so it must match the camera's value before a gesture starts.
     */
    private float          mDigitalZoomFactor = 1f;
    private Unbinder       mUnbinder;
    /**
     * Battery broadcasts pass the raw EXTRA_LEVEL value straight to the advanced display, or -1
     * when the extra is absent. Because ACTION_BATTERY_CHANGED is sticky, registering the receiver
     * also delivers the current value at once.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch (intent.getAction())
            {
                case Intent.ACTION_BATTERY_CHANGED:
                    mAdvancedDisplayView
                            .setBatteryPercentage(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_capture_still_liveview, container, false);

        // The binding must exist before the gesture listeners and every later handler touch the
        // views. onDestroyView releases it and sets the bound fields to null.
        mUnbinder = ButterKnife.bind(this, view);
        mViewfinderGesture.addGestureListener(new GestureListener());
        mViewfinderGesture.addScaleGestureListener(new ScaleListener());
        return view;
    }

    @Override
    public void onDestroyView()
    {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Sets the overlays from the stored preferences each time the fragment becomes visible, so
        // changes made while it was stopped are applied.
        applyAdvancedDisplaySettings();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop()
    {
        // Pairs with the registration in onStart; unregistering a receiver that was never
        // registered throws, so the two calls must stay balanced.
        getContext().unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public void onCameraServiceConnected(CameraService service)
    {
        super.onCameraServiceConnected(service);
        // Starts from 1x until the camera answers. The DigitalZoomEvent handler then overwrites
        // the value with the one the camera reports.
        mDigitalZoomFactor = 1f;
        service.requestDigitalZoom();
    }

    @Subscribe
    public void onEvent(DigitalZoomEvent event)
    {
        mDigitalZoomFactor = event.getZoomFactor();
    }

    @Subscribe(sticky = true)
    public void onEvent(CameraSettingsEvent event)
    {
        CameraSettings settings = event.getSettings();

        // Runs before the null check because updateTimer checks its own label.
        updateTimer(settings, getCaptureStatus());
        if (mEvBiasDisplayView == null || mAdvancedDisplayView == null || mTimelapseStripes == null)
        {
            return;
        }

        // Show or hide the ev bias display, depending if we are in manual capture mode.
        if (settings.getCaptureMode() == CaptureMode.MANUAL)
        {
            mEvBiasDisplayView.setVisibility(View.VISIBLE);
            mAdvancedDisplayView.setIsEvBiasDisplayed(false);
            // The EV bias scale sits higher (0.8) when the advanced display shows capture
            // parameters, and lower (0.9) otherwise. The fling animations move between these same
            // two values.
            mEvBiasDisplayView.setYFactor(
                    AppSettings.isAdvancedDisplayEnabled(getContext()) && AppSettings.isAdvancedDisplayCaptureParametersEnabled(getContext())
                            ? 0.8f
                            : 0.9f);
        }
        else
        {
            mEvBiasDisplayView.setVisibility(View.GONE);
            mAdvancedDisplayView.setIsEvBiasDisplayed(true);
        }

        // Update current settings with new data set
        mAdvancedDisplayView.setCameraSettings(settings);

        // Timelapse visuals
        // Stripes are shown only for the timelapse drive mode with video export.
        boolean showStripes =
                settings.getStillDriveMode() == StillDriveMode.TIMELAPSE
                        && settings.getTimelapseExportMode() == TimelapseExportMode.VIDEO;
        mTimelapseStripes.setVisibility(showStripes ? View.VISIBLE : View.GONE);
    }

    @Subscribe(sticky = true)
    public void onEvent(CaptureParametersEvent event)
    {
        // This event can arrive while the views are unbound.
        if (mEvBiasDisplayView == null || mAdvancedDisplayView == null)
        {
            return;
        }
        mEvBiasDisplayView.setCaptureParameters(event.getCaptureParameters());
        mAdvancedDisplayView.setCaptureParameters(event.getCaptureParameters());
    }

    @Subscribe(sticky = true)
    public void onEvent(CaptureStatusEvent event)
    {
        updateTimer(getCameraSettings(), event.getCaptureStatus());
    }

    @Override
    protected String getLogTag()
    {
        return "StillLiveviewFragment";
    }

    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            // The stored factor is scaled and clamped even when the zoom is not sent below. For
            // example, 2.5 times a scale step of 1.5 gives 3.75, which is clamped to 3.
            mDigitalZoomFactor = mDigitalZoomFactor * detector.getScaleFactor();
            // Clamp the zoom factor between 1x and 3x.
            mDigitalZoomFactor = Math.max(1f, Math.min(mDigitalZoomFactor, 3f));

            CameraService cameraService = getCameraService();
            if (cameraService == null)
            {
                // Returning false tells the detector the step was not used.
                return false;
            }

            // Digital zoom is only allowed when idle
            if (!CaptureActivity.isIdle(getStates()))
            {
                return false;
            }

            cameraService.setDigitalZoom(mDigitalZoomFactor);
            return true;
        }
    }

    private class GestureListener
            extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // The tap is handled only if a TapToFocusFragment is attached in the focus container.
            // When the container is empty, the tap is reported as not consumed.
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.still_liveview_focus);
            return fragment != null && ((TapToFocusFragment) fragment).onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            // Vertical flings show or hide the advanced display.
            if (!AppSettings.isAdvancedDisplayGridEnabled(getContext()) &&
                    !AppSettings.isAdvancedDisplayCaptureParametersEnabled(getContext()))
            {
                return false;
            }
            boolean isDisplayed = AppSettings.isAdvancedDisplayEnabled(getContext());
            // Velocity is in pixels per second, and positive Y points down. A downward fling
            // faster than 500 shows a hidden display; an upward fling faster than 500 hides a
            // shown one. Any other fling is left unhandled.
            if ((!isDisplayed && velocityY > 500) ||
                    (isDisplayed && velocityY < -500))
            {
                if (!isDisplayed)
                {
                    // Overlay is not displayed, display it
                    showAdvancedDisplayAnimation();
                }
                else
                {
                    // Overlay is displayed, hide it
                    hideAdvancedDisplayAnimation();
                }

                // invert
                AppSettings.setAdvancedDisplayEnabled(getContext(), !isDisplayed);

                return true;
            }

            return false;
        }
    }

    /**
     * Shown display is VISIBLE and hidden display is INVISIBLE, not GONE. This keeps its measured
     * height, which the slide animations use as their offset.
     */
    public void applyAdvancedDisplaySettings()
    {
        // Advanced Display Tip - Show or hide
        mAdvancedDisplayTip.setVisibility(AppSettings.isAdvancedDisplayTipEnabled(getContext()) ? View.VISIBLE : View.GONE);

        // View Mode
        mAdvancedDisplayView.setIsGridDisplayed(AppSettings.isAdvancedDisplayGridEnabled(getContext()));
        mAdvancedDisplayView.setIsCaptureParametersDisplayed(AppSettings.isAdvancedDisplayCaptureParametersEnabled(getContext()));
        mAdvancedDisplayView.setVisibility(AppSettings.isAdvancedDisplayEnabled(getContext()) ? View.VISIBLE : View.INVISIBLE);
    }

    private void updateTimer(CameraSettings settings,
                             CaptureStatus  status)
    {
        if (mRemainingTimeView == null)
        {
            return;
        }

        // While the self-timer runs, the negated elapsed time is shown; for example, an elapsed
        // time of -3 shows "3". Outside that state, the configured self-timer delay is shown if it
        // is above zero, and the label is hidden otherwise.
        if (status.getState() == CaptureState.TIMER)
        {
            mRemainingTimeView.setText(String.valueOf(-status.getElapsedTime()));
            mRemainingTimeView.setVisibility(View.VISIBLE);
        }
        else if (settings.getSelfTimer() > 0)
        {
            mRemainingTimeView.setVisibility(View.VISIBLE);
            mRemainingTimeView.setText(String.valueOf(settings.getSelfTimer()));
        }
        else
        {
            mRemainingTimeView.setVisibility(View.GONE);
        }
    }

    private void showAdvancedDisplayAnimation()
    {
        // Hide the associated tip
        mAdvancedDisplayTip.setVisibility(View.GONE);

        // Set to the correct position before animation.
        mAdvancedDisplayView.setY(-mAdvancedDisplayView.getHeight());
        mAdvancedDisplayView.setVisibility(View.VISIBLE);

        // Clearing the listener stops the INVISIBLE-on-end listener left by a hide animation from
        // acting on this show animation.
        mAdvancedDisplayView
                .animate()
                .translationY(0)
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(null);

        // The EV bias scale moves only when it is visible (manual mode) and the capture parameters
        // take space above it.
        if (getCameraSettings().getCaptureMode() == CaptureMode.MANUAL &&
                AppSettings.isAdvancedDisplayCaptureParametersEnabled(getContext()))
        {
            ValueAnimator animator = ValueAnimator.ofFloat(0.9f, 0.8f);
            animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.addUpdateListener(animation -> {
                // The animation can outlive the view binding, so each frame checks for null.
                if (mEvBiasDisplayView != null)
                {
                    mEvBiasDisplayView.setYFactor((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }

    private void hideAdvancedDisplayAnimation()
    {
        //  Animate out and hide
        mAdvancedDisplayView
                .animate()
                .translationY(-mAdvancedDisplayView.getHeight())
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        // The fragment's views may already be unbound when the slide-out ends.
                        if (mAdvancedDisplayView != null)
                        {
                            mAdvancedDisplayView.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        if (getCameraSettings().getCaptureMode() == CaptureMode.MANUAL &&
                AppSettings.isAdvancedDisplayCaptureParametersEnabled(getContext()))
        {
            ValueAnimator animator = ValueAnimator.ofFloat(0.8f, 0.9f);
            animator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            animator.addUpdateListener(animation -> {
                if (mEvBiasDisplayView != null)
                {
                    mEvBiasDisplayView.setYFactor((Float) animation.getAnimatedValue());
                }
            });
            animator.start();
        }
    }
}
