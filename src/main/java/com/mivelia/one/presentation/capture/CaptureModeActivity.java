/*
 * Presents a picker of twelve capture modes split across two pages of a ViewAnimator, page 0 for
 * still modes and page 1 for video modes, and keeps it in step with the camera through sticky
 * EventBus events. A StatesEvent enables the shutter button only while the camera is idle. A
 * CameraSettingsEvent selects the page, the shutter's video and drive modes, and the single
 * highlighted button. Tapping a mode button sends that mode to the camera service, remembers it in
 * AppSettings as the last still or last video mode, and closes the screen. The shutter's switch
 * action reads those remembered modes back to jump between still and video.
 */
package com.mivelia.one.presentation.capture;

import android.os.Bundle;
import android.view.View;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.generated.request.CameraMode;
import com.mivelia.infrastructure.generated.request.CaptureMode;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.app.StateService;
import com.mivelia.one.base.BaseActivity;
import com.mivelia.one.presentation.capture.toolbar.ShutterButton;

import org.greenrobot.eventbus.Subscribe;

public class CaptureModeActivity extends BaseActivity {

    /**
     * Child 0 holds the still mode buttons and child 1 the video mode buttons, matching the values
     * from getViewMode.
     */
    @BindView(R.id.capture_mode_views)
    ViewAnimator mViewAnimator;

    @BindView(R.id.capture_mode_auto_button)
    View mAutoButton;

    @BindView(R.id.capture_mode_sport_button)
    View mSportButton;

    @BindView(R.id.capture_mode_portrait_button)
    View mPortraitButton;

    @BindView(R.id.capture_mode_landscape_button)
    View mLandscapeButton;

    @BindView(R.id.capture_mode_night_button)
    View mNightButton;

    @BindView(R.id.capture_mode_p_button)
    View mPButton;

    @BindView(R.id.capture_mode_a_button)
    View mAButton;

    @BindView(R.id.capture_mode_s_button)
    View mSButton;

    @BindView(R.id.capture_mode_m_button)
    View mMButton;

    @BindView(R.id.capture_mode_video_auto_button)
    View mVideoAutoButton;

    @BindView(R.id.capture_mode_slowmotion_button)
    View mSlowMotionButton;

    @BindView(R.id.capture_mode_video_manual_button)
    View mVideoManualButton;

    @BindView(R.id.capture_mode_shutter_button)
    ShutterButton mShutterButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_mode);
        // Binding must come before the next line, because mShutterButton stays null until
        // ButterKnife assigns it.
        ButterKnife.bind(this);
        mShutterButton.setListener(new ShutterButtonListener());
    }

    @Override
    protected CameraMode getCameraMode() {
        return CameraMode.VIEW;
    }

    /**
     * Sticky means the last StatesEvent posted before this subscriber registered is delivered too,
     * so the shutter state is right as soon as the screen opens.
     */
    @Subscribe(sticky = true)
    public void onEvent(StateService.StatesEvent event) {
        // Events can still arrive after a button tap has called finish(), and they are dropped
        // here.
        if (isFinishing()) {
            return;
        }

        mShutterButton.setEnabled(CaptureActivity.isIdle(event.getStates()));
    }

    @Subscribe(sticky = true)
    public void onEvent(CameraSettingsEvent event) {

        if (isFinishing()) {
            return;
        }

        // Clearing all buttons first keeps exactly one selected; without it the button for the
        // previous mode would stay highlighted next to the new one.
        resetButtons();
        // For example, a mode that isVideoMode reports as video gives 1, which shows page 1 and
        // puts the shutter into video mode.
        setViewMode(getViewMode(event.getSettings().getCaptureMode()));
        mShutterButton.setStillDriveMode(event.getSettings().getStillDriveMode());
        getButton(event.getSettings().getCaptureMode()).setSelected(true);
    }

    @OnClick(R.id.capture_mode_close_button)
    public void onCloseButton() {
        finish();
    }

    /**
     * All twelve mode buttons share this handler, and it tells them apart by view id; the close
     * button has its own handler.
     */
    @OnClick({R.id.capture_mode_auto_button, R.id.capture_mode_sport_button, R.id.capture_mode_portrait_button, R.id.capture_mode_landscape_button, R.id.capture_mode_night_button, R.id.capture_mode_p_button, R.id.capture_mode_a_button, R.id.capture_mode_s_button, R.id.capture_mode_m_button, R.id.capture_mode_video_auto_button, R.id.capture_mode_slowmotion_button, R.id.capture_mode_video_manual_button})
    public void onCaptureModeButton(View view) {
        setCaptureMode(getCaptureMode(view));
        finish();
    }

    // View mode 0 shows the still capture modes, 1 the video capture modes.
    void setViewMode(int viewMode) {
        switch (viewMode) {
            case 0:
                mViewAnimator.setDisplayedChild(0);
                mShutterButton.setVideoMode(false);
                break;
            case 1:
                mViewAnimator.setDisplayedChild(1);
                mShutterButton.setVideoMode(true);
                break;
            default:
                throw new IllegalArgumentException("Invalid view mode " + viewMode);
        }
    }

    /**
     * The remembered mode is kept per kind, so a video choice never overwrites the remembered
     * still mode, and the reverse; onSwitchActionClick depends on both being stored.
     */
    void setCaptureMode(CaptureMode captureMode) {
        getCameraService().setCaptureMode(captureMode);
        if (CameraSettings.Companion.isVideoMode(captureMode)) {
            AppSettings.setLastVideoCaptureMode(this, captureMode);
        } else {
            AppSettings.setLastStillCaptureMode(this, captureMode);
        }
    }

    private void resetButtons() {
        mAutoButton.setSelected(false);
        mSportButton.setSelected(false);
        mPortraitButton.setSelected(false);
        mLandscapeButton.setSelected(false);
        mNightButton.setSelected(false);
        mPButton.setSelected(false);
        mAButton.setSelected(false);
        mSButton.setSelected(false);
        mMButton.setSelected(false);
        mVideoAutoButton.setSelected(false);
        mSlowMotionButton.setSelected(false);
        mVideoManualButton.setSelected(false);
    }

    /**
     * This is the reverse of getButton, and it throws for any view id outside the twelve mode
     * buttons.
     */
    private CaptureMode getCaptureMode(View view) {
        switch (view.getId()) {
            case R.id.capture_mode_a_button:
                return CaptureMode.APERTURE;
            case R.id.capture_mode_auto_button:
                return CaptureMode.AUTO;
            case R.id.capture_mode_landscape_button:
                return CaptureMode.LANDSCAPE;
            case R.id.capture_mode_m_button:
                return CaptureMode.MANUAL;
            case R.id.capture_mode_night_button:
                return CaptureMode.NIGHT;
            case R.id.capture_mode_p_button:
                return CaptureMode.PROGRAM;
            case R.id.capture_mode_portrait_button:
                return CaptureMode.PORTRAIT;
            case R.id.capture_mode_s_button:
                return CaptureMode.SPEED;
            case R.id.capture_mode_slowmotion_button:
                return CaptureMode.SLOW_MOTION;
            case R.id.capture_mode_sport_button:
                return CaptureMode.SPORT;
            case R.id.capture_mode_video_auto_button:
                return CaptureMode.VIDEO_AUTO;
            case R.id.capture_mode_video_manual_button:
                return CaptureMode.VIDEO_MANUAL;
            default:
                throw new IllegalArgumentException("Invalid view id " + view.getId());
        }
    }

    /**
     * This throws for any CaptureMode value not listed, so a new mode needs a case here as well as
     * a button, or onEvent will fail on it.
     */
    private View getButton(CaptureMode captureMode) {
        switch (captureMode) {
            case AUTO:
                return mAutoButton;
            case APERTURE:
                return mAButton;
            case LANDSCAPE:
                return mLandscapeButton;
            case MANUAL:
                return mMButton;
            case NIGHT:
                return mNightButton;
            case PORTRAIT:
                return mPortraitButton;
            case PROGRAM:
                return mPButton;
            case SLOW_MOTION:
                return mSlowMotionButton;
            case SPORT:
                return mSportButton;
            case SPEED:
                return mSButton;
            case VIDEO_AUTO:
                return mVideoAutoButton;
            case VIDEO_MANUAL:
                return mVideoManualButton;
            default:
                throw new IllegalArgumentException("Invalid capture mode " + captureMode);
        }
    }

    /**
     * This is static and package-visible so other code can compute the page without an instance.
     */
    static int getViewMode(CaptureMode captureMode) {
        return CameraSettings.Companion.isVideoMode(captureMode) ? 1 : 0;
    }

    @Override
    protected String getLogTag() {
        return "CaptureModeActivity";
    }

    private class ShutterButtonListener implements ShutterButton.Listener {

        @Override
        public void onMainActionClick() {
            // The main action only closes the picker and leaves the capture mode unchanged.
            finish();
        }

        @Override
        public void onSwitchActionClick() {
            // The switch action toggles the kind of mode. While in video it restores the last
            // still mode, otherwise the last video mode, and the picker stays open.
            CaptureMode captureMode;
            if (getCameraSettings().isVideoMode()) {
                captureMode = AppSettings.getLastStillCaptureMode(CaptureModeActivity.this);
            } else {
                captureMode = AppSettings.getLastVideoCaptureMode(CaptureModeActivity.this);
            }
            setCaptureMode(captureMode);
        }
    }
}
