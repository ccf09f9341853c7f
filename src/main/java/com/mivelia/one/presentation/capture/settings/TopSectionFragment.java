/*
 * Shows the top capture settings as selectable buttons for drive mode and self-timer, flash mode
 * and photo format, and sends each tap to the camera service. Taps do not change the buttons
 * directly: selection and enabled state are redrawn from CameraSettings in
 * handleCameraSettingsEvent, which runs on resume with the current settings and on each
 * CameraSettingsEvent. The same method shows or hides a child timelapse detail fragment and locks
 * the flash and format buttons while timelapse is selected. View fields are bound in onInflateView
 * and cleared in onDestroyView.
 */
package com.mivelia.one.presentation.capture.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.generated.request.FlashMode;
import com.mivelia.infrastructure.generated.request.PhotoFormat;
import com.mivelia.infrastructure.generated.request.StillDriveMode;
import com.mivelia.one.R;
import com.mivelia.one.app.AppDefines;
import com.mivelia.one.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class TopSectionFragment extends BaseFragment {

    @BindView(R.id.capture_setting_single_shot) Button mSingleShotButton;
    @BindView(R.id.capture_setting_timer_2s) Button mTimer2sButton;
    @BindView(R.id.capture_setting_timer_10s) Button mTimer10sButton;
    @BindView(R.id.capture_setting_timelapse) Button mTimeLapseButton;

    @BindView(R.id.capture_settings_top_divider) View mTopDivider;

    @BindView(R.id.capture_setting_flash_off) Button mNoFlashButton;
    @BindView(R.id.capture_setting_flash_auto) Button mFlashAutoButton;
    @BindView(R.id.capture_setting_flash_on) Button mFlashOnButton;
    @BindView(R.id.capture_settings_bottom_divider) View mBottomDivider;

    @BindView(R.id.capture_setting_jpeg) Button mJpegButton;
    @BindView(R.id.capture_setting_raw) Button mRawButton;
    @BindView(R.id.capture_setting_super_raw) Button mSuperRawButton;

    private Unbinder mUnbinder;

    @Override
    protected String getLogTag() {
        return "TopSectionFragment";
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; fields are bound right after, so showFlashSettings,
        // which uses them, must come after bind.
        View v = inflater.inflate(R.layout.fragment_capture_settings_topsection, container, false);
        mUnbinder = ButterKnife.bind(this, v);

        // AppDefines.SHOW_CAPTURE_SETTINGS_FLASH decides on each inflate whether the flash buttons
        // and the bottom divider appear.
        showFlashSettings(AppDefines.SHOW_CAPTURE_SETTINGS_FLASH);

        return v;
    }

    @Override
    public void onDestroyView() {
        // Unbind runs before super and only once per inflated view, since a second call on the
        // same binding throws.
        mUnbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws from the camera service's current settings, so the buttons match when the
        // fragment returns to the foreground even if no event arrives.
        handleCameraSettingsEvent(getCameraSettings());
    }

    /**
     * Marked sticky, so on registration with EventBus the most recently posted CameraSettingsEvent
     * is delivered at once, then each later one.
     */
    @Subscribe(sticky = true)
    public void onEvent(final CameraSettingsEvent event) {
        handleCameraSettingsEvent(event.getSettings());
    }

    @OnClick(R.id.capture_setting_single_shot)
    public void onSingleShotButton() {
        // The timer is set before the drive mode; SINGLE with a zero timer is exactly the
        // combination that selects mSingleShotButton in handleCameraSettingsEvent.
        getCameraService().setSelfTimer(0);
        getCameraService().setDriveMode(StillDriveMode.SINGLE);
    }

    @OnClick(R.id.capture_setting_timer_2s)
    public void onTimer2sButton() {
        getCameraService().setSelfTimer(2);
        getCameraService().setDriveMode(StillDriveMode.SINGLE);
    }

    @OnClick(R.id.capture_setting_timer_10s)
    public void onTimer10sButton() {
        getCameraService().setSelfTimer(10);
        getCameraService().setDriveMode(StillDriveMode.SINGLE);
    }

    @OnClick(R.id.capture_setting_timelapse)
    public void onTimelapseButton() {
        // Timelapse resets the self-timer to 0; with drive mode TIMELAPSE none of the three
        // single-mode buttons is selected, whatever the timer.
        getCameraService().setSelfTimer(0);
        getCameraService().setDriveMode(StillDriveMode.TIMELAPSE);
    }

    @OnClick(R.id.capture_setting_flash_on)
    public void onFlashOnButton() {
        getCameraService().setFlashMode(FlashMode.ON);
    }

    @OnClick(R.id.capture_setting_flash_auto)
    public void onFlashAutoButton() {
        getCameraService().setFlashMode(FlashMode.AUTO);
    }

    @OnClick(R.id.capture_setting_flash_off)
    public void onFlashOffButton() {
        getCameraService().setFlashMode(FlashMode.OFF);
    }

    @OnClick(R.id.capture_setting_jpeg)
    public void onJpegButton() {
        getCameraService().setPhotoFormat(PhotoFormat.JPG);
    }

    @OnClick(R.id.capture_setting_raw)
    public void onRawButton() {
        getCameraService().setPhotoFormat(PhotoFormat.RAW);
    }

    @OnClick(R.id.capture_setting_super_raw)
    public void onSuperRawButton() {
        getCameraService().setPhotoFormat(PhotoFormat.SUPER_RAW);
    }

    /**
     * Derives every button's state from the settings alone. Example: SINGLE with self-timer 2
     * selects only mTimer2sButton; SINGLE with a timer of 5 selects none of the four drive
     * buttons; TIMELAPSE selects only mTimeLapseButton, shows the detail fragment and disables all
     * six flash and format buttons.
     */
    private void handleCameraSettingsEvent(final CameraSettings cameraSettings) {
        boolean selectTimelapse = cameraSettings.getStillDriveMode() == StillDriveMode.TIMELAPSE;
        // Non-short-circuit & evaluates both comparisons; for these booleans the result equals
        // that of &&.
        mSingleShotButton.setSelected((cameraSettings.getStillDriveMode() == StillDriveMode.SINGLE) & (cameraSettings.getSelfTimer() == 0));
        mTimer2sButton.setSelected((cameraSettings.getStillDriveMode() == StillDriveMode.SINGLE) & (cameraSettings.getSelfTimer() == 2));
        mTimer10sButton.setSelected((cameraSettings.getStillDriveMode() == StillDriveMode.SINGLE) & (cameraSettings.getSelfTimer() == 10));
        mTimeLapseButton.setSelected(selectTimelapse);

        mNoFlashButton.setSelected(cameraSettings.getFlashMode() == FlashMode.OFF);
        mFlashAutoButton.setSelected(cameraSettings.getFlashMode() == FlashMode.AUTO);
        mFlashOnButton.setSelected(cameraSettings.getFlashMode() == FlashMode.ON);

        mJpegButton.setSelected(cameraSettings.getPhotoFormat() == PhotoFormat.JPG);
        mRawButton.setSelected(cameraSettings.getPhotoFormat() == PhotoFormat.RAW);
        mSuperRawButton.setSelected(cameraSettings.getPhotoFormat() == PhotoFormat.SUPER_RAW);

        // manage timelapse detail fragment
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Looked up by id in the child fragment manager on every update; it is shown with a fade
        // when timelapse is selected and hidden without animation otherwise.
        final TimelapseDetailFragment timelapseDetailFragment = (TimelapseDetailFragment) fragmentManager.findFragmentById(R.id.capture_settings_timelapse_detail_fragment);
        if (selectTimelapse) {
            fragmentManager.beginTransaction().setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out).show(timelapseDetailFragment).commit();
        } else {
            fragmentManager.beginTransaction().hide(timelapseDetailFragment).commit();

        }

        // handle flash editing
        mNoFlashButton.setEnabled(!selectTimelapse);
        mFlashAutoButton.setEnabled(!selectTimelapse);
        mFlashOnButton.setEnabled(!selectTimelapse);

        // handle file format editing
        mJpegButton.setEnabled(!selectTimelapse);
        mRawButton.setEnabled(!selectTimelapse);
        mSuperRawButton.setEnabled(!selectTimelapse);
    }

    /**
     * Only the three flash buttons and the bottom divider change; the top divider stays. GONE
     * removes their space instead of leaving gaps.
     */
    private void showFlashSettings(boolean show) {
        mFlashAutoButton.setVisibility(show ? View.VISIBLE : View.GONE);
        mFlashOnButton.setVisibility(show ? View.VISIBLE : View.GONE);
        mNoFlashButton.setVisibility(show ? View.VISIBLE : View.GONE);

        mBottomDivider.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
