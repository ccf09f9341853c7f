/*
 * Runs the capture screen's toolbar: the gallery button with its thumbnail and badge, the shutter
 * button, and a row of capture-parameter buttons. Sticky EventBus events drive it: state events
 * decide which controls are enabled and how the shutter looks, settings events set visibility,
 * translucency and shutter mode, and both settings and capture-parameter events rebuild every
 * parameter button from the current settings plus the current frame values. The thumbnail follows
 * a chain of steps: fetchGalleryThumbnail shows the empty icon and asks the media service to scan,
 * a media-list broadcast records the last media and requests its metadata, and a thumbnail
 * broadcast is applied only if its key matches that media. Clicks reach the host through Listener,
 * which onAttach requires the context to implement.
 */
package com.mivelia.one.presentation.capture.toolbar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraMediaService;
import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.camera.CaptureParametersEvent;
import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.generated.request.Aperture;
import com.mivelia.infrastructure.generated.request.CaptureMode;
import com.mivelia.infrastructure.generated.request.CaptureParameters;
import com.mivelia.infrastructure.generated.request.ExposureTime;
import com.mivelia.infrastructure.generated.request.FocusMode;
import com.mivelia.infrastructure.generated.request.Iso;
import com.mivelia.infrastructure.generated.request.Metering;
import com.mivelia.infrastructure.generated.request.WhiteBalanceMode;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.app.NotificationService;
import com.mivelia.one.app.StateService;
import com.mivelia.one.app.utils.Elements;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.capture.CaptureActivity;
import com.mivelia.one.presentation.gallery.GalleryActivity;
import com.mivelia.one.presentation.utils.UiUtils;
import com.mivelia.one.presentation.utils.camera.CaptureParameter;

import org.greenrobot.eventbus.Subscribe;

public class CaptureToolbarFragment extends BaseFragment {

    /**
     * Root of the inflated toolbar layout; cleared in onDestroyView.
     */
    private View mRootView;
    private Unbinder mUnbinder;

    @BindView(R.id.capture_toolbar_shutter_button)
    ShutterButton mShutterButton;
    @BindView(R.id.capture_toolbar_gallery_button)
    ImageButton mGalleryButton;
    @BindView(R.id.capture_toolbar_gallery_badge)
    TextView mGalleryBadge;
    @BindView(R.id.capture_toolbar_gallery)
    View mGalleryView;
    @BindView(R.id.capture_toolbar_param_buttons)
    View mCaptureParamsButtons;
    @BindView(R.id.capture_toolbar_p_shift_button)
    CaptureToolbarPShiftButton mPShiftButton;
    @BindView(R.id.capture_toolbar_shutter_speed_button)
    CaptureToolbarButton mShutterSpeedButton;
    @BindView(R.id.capture_toolbar_aperture_button)
    CaptureToolbarButton mApertureButton;
    @BindView(R.id.capture_toolbar_iso_button)
    CaptureToolbarButton mISOButton;
    @BindView(R.id.capture_toolbar_ev_bias_button)
    CaptureToolbarButton mEVBiasButton;
    @BindView(R.id.capture_toolbar_metering_button)
    CaptureToolbarButton mMeteringButton;
    @BindView(R.id.capture_toolbar_focus_button)
    CaptureToolbarButton mFocusButton;
    @BindView(R.id.capture_toolbar_wb_button)
    CaptureToolbarButton mWBButton;

    /**
     * Newest media seen at the last media-list broadcast; thumbnail broadcasts for any other key
     * are ignored.
     */
    private Media mLastMedia;

    /**
     * Host context cast in onAttach; receives parameter-button and capture clicks.
     */
    private Listener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener fails right away at attach time, with a message
        // naming the context, rather than later at the first click.
        try {
            mListener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CaptureToolbarFragment.Listener");
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_capture_toolbar, container, false);
        // Binds every @BindView field to the new root; the returned Unbinder must be released in
        // onDestroyView.
        mUnbinder = ButterKnife.bind(this, mRootView);

        // Shutter clicks are routed through the inner ShutterButtonListener rather than @OnClick.
        mShutterButton.setListener(new ShutterButtonListener());

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Releases the bound view fields before the root reference is dropped.
        mUnbinder.unbind();
        mRootView = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bound here and unbound in onStop, so the connection only lives while the fragment is
        // started.
        getQuickviewServiceConnector().bind(getContext());
    }

    @Override
    public void onStop() {
        getQuickviewServiceConnector().unbind();
        super.onStop();
    }

    @Override
    public void onCameraMediaServiceConnected(CameraMediaService service) {
        super.onCameraMediaServiceConnected(service);
        // The thumbnail is fetched only once the media service is connected, since
        // fetchGalleryThumbnail calls scanLast on it.
        fetchGalleryThumbnail();

        // The receiver is registered only while the media service is connected and unregistered on
        // disconnect, so broadcasts never reach it without a service to call back into.
        IntentFilter filter = new IntentFilter();
        filter.addAction("EVENT_MEDIA_LIST_CHANGE");
        filter.addAction("EVENT_THUMBNAIL_AVAILABLE");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mCameraMediaServiceReceiver, filter);
    }

    @Override
    public void onCameraMediaServiceDisconnected(CameraMediaService service) {
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mCameraMediaServiceReceiver);
        super.onCameraMediaServiceDisconnected(service);
    }

    @Subscribe(sticky = true)
    @SuppressWarnings("unused")
    public void onEvent(NotificationService.NotificationsEvent event) {
        // The badge counts unread messages plus notifications. Example: 2 unread and 3
        // notifications show "5"; a total of 0 hides the badge.
        int count = event.getUnreadMessageCount() + event.getNotifications().getLength();

        if (count > 0) {
            mGalleryBadge.setText(String.valueOf(count));
            mGalleryBadge.setVisibility(View.VISIBLE);
        } else {
            mGalleryBadge.setVisibility(View.GONE);
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(StateService.StateRemovedEvent event) {
        // Refresh the gallery button once a video recording ends
        if (event.getState() == StateService.State.VIDEO_RECORDING) {
            fetchGalleryThumbnail();
        }
    }

    @Subscribe(sticky = true)
    @SuppressWarnings("unused")
    public void onEvent(StateService.StatesEvent event) {
        Elements<StateService.State> states = event.getStates();
        // Parameter and gallery buttons are usable only when the camera is idle.
        boolean isStateIdle = CaptureActivity.isIdle(states);

        // The shutter also stays usable while a timelapse is recording, alone or together with a
        // photo capture; any other busy state disables it.
        boolean mainActionEnabled = isStateIdle
                || states.containsOnly(StateService.State.TIMELAPSE_RECORDING)
                || states.containsOnly(StateService.State.TIMELAPSE_RECORDING, StateService.State.PHOTO_CAPTURE);

        // Timelapse counts as recording, just like video, for the shutter's recording look.
        boolean isVideoRecording = states.contains(StateService.State.VIDEO_RECORDING)
                || states.contains(StateService.State.TIMELAPSE_RECORDING);

        // The capture mode is read from the current camera settings, not from this event.
        CaptureMode captureMode = getCameraSettings().getCaptureMode();
        boolean isAperture = captureMode == CaptureMode.APERTURE;
        boolean isSpeed = captureMode == CaptureMode.SPEED;
        boolean isManual = captureMode == CaptureMode.MANUAL;

        mGalleryButton.setEnabled(isStateIdle);
        mPShiftButton.setEnabled(isStateIdle);
        // Auto-controlled values lock their buttons: aperture mode disables shutter speed, speed
        // mode disables aperture, and manual mode disables EV bias, on top of the idle
        // requirement.
        mShutterSpeedButton.setEnabled(isStateIdle && !isAperture);
        mApertureButton.setEnabled(isStateIdle && !isSpeed);
        mISOButton.setEnabled(isStateIdle);
        mEVBiasButton.setEnabled(isStateIdle && !isManual);
        mMeteringButton.setEnabled(isStateIdle);
        mFocusButton.setEnabled(isStateIdle);
        mWBButton.setEnabled(isStateIdle);
        mShutterButton.setEnabled(mainActionEnabled);
        mShutterButton.setRecording(isVideoRecording);

        // An ongoing photo capture turns the shutter orange with the spinner; every other case
        // shows it blue with no spinner.
        if (states.contains(StateService.State.PHOTO_CAPTURE)) {
            // Show spinner
            mShutterButton.setState(ShutterButton.State.ORANGE);
            mShutterButton.setSpinnerVisibility(View.VISIBLE);
        } else {
            mShutterButton.setSpinnerVisibility(View.GONE);
            mShutterButton.setState(ShutterButton.State.BLUE);
        }
    }

    @Subscribe(sticky = true)
    @SuppressWarnings("unused")
    public void onEvent(CameraSettingsEvent event) {
        // We consider it's still if it's not video
        boolean isVideoMode = event.getSettings().isVideoMode();

        // Video mode makes the toolbar translucent; still mode makes it opaque.
        setTranslucent(isVideoMode);
        updateCaptureParamsVisibilities(event.getSettings().getCaptureMode());

        // Toggle video vs still button
        mShutterButton.setVideoMode(isVideoMode);
        mShutterButton.setStillDriveMode(event.getSettings().getStillDriveMode());

        // Settings come from this event and frame values from the current capture parameters, so
        // buttons refresh whichever of the two events arrives.
        updateCaptureParams(event.getSettings(), getCaptureParameters());
    }

    @Subscribe(sticky = true)
    @SuppressWarnings("unused")
    public void onEvent(CaptureParametersEvent event) {
        // Mirrors the settings handler: new frame values are combined with the current settings.
        updateCaptureParams(getCameraSettings(), event.getCaptureParameters());
    }

    @OnClick(R.id.capture_toolbar_gallery_button)
    public void onGalleryButton() {
        startActivity(new Intent(getContext(), GalleryActivity.class));
    }

    @OnClick({
            R.id.capture_toolbar_p_shift_button, R.id.capture_toolbar_shutter_speed_button,
            R.id.capture_toolbar_aperture_button, R.id.capture_toolbar_iso_button,
            R.id.capture_toolbar_ev_bias_button, R.id.capture_toolbar_metering_button,
            R.id.capture_toolbar_focus_button, R.id.capture_toolbar_wb_button })
    public void onCaptureParamButton(View view) {
        // The old selection is read before resetButtons clears it. Clicking the selected button
        // therefore deselects everything, while clicking another button leaves only that one
        // selected; the host is told the view id either way.
        boolean isSelected = view.isSelected();

        // Reset all buttons
        resetButtons();

        // Toggle current button selection
        view.setSelected(!isSelected);

        mListener.onToolbarButtonClicked(view.getId());
    }

    /**
     * Public so the host can clear the selection, for example after closing whatever a click
     * opened.
     */
    public void resetButtons() {
        mPShiftButton.setSelected(false);
        mShutterSpeedButton.setSelected(false);
        mApertureButton.setSelected(false);
        mISOButton.setSelected(false);
        mEVBiasButton.setSelected(false);
        mMeteringButton.setSelected(false);
        mFocusButton.setSelected(false);
        mWBButton.setSelected(false);
    }

    private void setTranslucent(boolean translucent) {
        // Toggle translucent background of views
        for (View view : new View[]{ mGalleryView, mCaptureParamsButtons, mShutterButton }) {
            // Each of these views must have a ColorDrawable background or the cast throws. The
            // mask keeps only the RGB bits, so the subtraction goes negative and wraps into the
            // alpha byte: minus 0x40000000 gives alpha 0xC0 (partly transparent), minus 0x1000000
            // gives alpha 0xFF (opaque). Example: 0x123456 becomes 0xC0123456 or 0xFF123456.
            int color = ((ColorDrawable) view.getBackground()).getColor() & 0xffffff;
            if (translucent) {
                view.setBackgroundColor(color - 0x40000000);
            } else {
                view.setBackgroundColor(color - 0x1000000);
            }
        }

        if (translucent) {
            // In translucent mode the parameter buttons lose their own background so the
            // translucent row shows through.
            mPShiftButton.setBackground(null);
            mShutterSpeedButton.setBackground(null);
            mApertureButton.setBackground(null);
            mISOButton.setBackground(null);
            mEVBiasButton.setBackground(null);
            mMeteringButton.setBackground(null);
            mFocusButton.setBackground(null);
            mWBButton.setBackground(null);
        } else {
            mPShiftButton.setBackgroundResource(R.drawable.toolbar_button_background);
            mShutterSpeedButton.setBackgroundResource(R.drawable.toolbar_button_background);
            mApertureButton.setBackgroundResource(R.drawable.toolbar_button_background);
            mISOButton.setBackgroundResource(R.drawable.toolbar_button_background);
            mEVBiasButton.setBackgroundResource(R.drawable.toolbar_button_background);
            mMeteringButton.setBackgroundResource(R.drawable.toolbar_button_background);
            mFocusButton.setBackgroundResource(R.drawable.toolbar_button_background);
            mWBButton.setBackgroundResource(R.drawable.toolbar_button_background);
        }
    }

    private void updateCaptureParamsVisibilities(CaptureMode captureMode) {
        // Advanced modes show shutter speed, aperture, ISO and white balance; other modes hide
        // them. P shift is hidden unless the mode is PROGRAM, which then swaps it in for shutter
        // speed and aperture.
        boolean isAdvancedMode = CameraSettings.Companion.isAdvancedMode(captureMode);
        int visibility = isAdvancedMode ? View.VISIBLE : View.GONE;

        mPShiftButton.setVisibility(View.GONE);
        mShutterSpeedButton.setVisibility(visibility);
        mApertureButton.setVisibility(visibility);
        mISOButton.setVisibility(visibility);
        mWBButton.setVisibility(visibility);

        if (captureMode == CaptureMode.PROGRAM) {
            mPShiftButton.setVisibility(View.VISIBLE);
            mShutterSpeedButton.setVisibility(View.GONE);
            mApertureButton.setVisibility(View.GONE);
        }

        // Metering shows only in a non-video advanced mode, focus hides only in a video
        // non-advanced mode, and EV bias hides only in a video advanced mode.
        mMeteringButton.setVisibility(CameraSettings.Companion.isVideoMode(captureMode)
                || !CameraSettings.Companion.isAdvancedMode(captureMode)
                ? View.GONE
                : View.VISIBLE);
        mFocusButton.setVisibility(!CameraSettings.Companion.isVideoMode(captureMode)
                || CameraSettings.Companion.isAdvancedMode(captureMode)
                ? View.VISIBLE
                : View.GONE);
        mEVBiasButton.setVisibility(CameraSettings.Companion.isVideoMode(captureMode)
                && CameraSettings.Companion.isAdvancedMode(captureMode)
                ? View.GONE
                : View.VISIBLE);

        // 1 shows the frame parameter, 0 the user parameter
        mShutterSpeedButton.setShowMode(captureMode == CaptureMode.APERTURE ? 1 : 0);
        // Aperture shows the frame value in speed mode, where the camera picks it, mirroring
        // shutter speed in aperture mode.
        mApertureButton.setShowMode(captureMode == CaptureMode.SPEED ? 1 : 0);
    }

    private void updateCaptureParams(CameraSettings settings, CaptureParameters captureParameters) {
        // User values come from settings and frame values from capture parameters; P shift takes
        // only frame values, while EV bias, metering, focus and white balance take only user
        // values.
        updatePShiftButton(captureParameters.getAperture(), captureParameters.getExposureTime());
        updateShutterSpeedButton(settings.getExposureTime(), captureParameters.getExposureTime());
        updateApertureButton(settings.getAperture(), captureParameters.getAperture());
        updateISOButton(settings.getIso(), captureParameters.getIso());
        updateEVBiasButton(settings.getEvBias());
        updateMeteringButton(settings.getMetering());
        updateFocusButton(
                settings.getCaptureMode(),
                settings.getStillFocusMode(),
                settings.getVideoFocusMode());
        updateWBButton(settings.getWhiteBalanceMode());
    }

    private void updatePShiftButton(Aperture frameAperture, ExposureTime frameExposure) {
        CaptureParameter.Builder apertureBuilder = new CaptureParameter.Builder(Setting.APERTURE);
        // Enum ordinals are passed as parameter indexes, so the order of the enum constants must
        // match what CaptureParameter expects.
        apertureBuilder.setFrameParam(frameAperture.ordinal());
        mPShiftButton.setApertureParameter(apertureBuilder.build());

        CaptureParameter.Builder exposureBuilder = new CaptureParameter.Builder(Setting.EXPOSURE_TIME);
        exposureBuilder.setFrameParam(frameExposure.ordinal());
        mPShiftButton.setExposureParameter(exposureBuilder.build());
    }

    private void updateShutterSpeedButton(ExposureTime userExposure, ExposureTime frameExposure) {
        CaptureParameter.Builder builder = new CaptureParameter.Builder(Setting.EXPOSURE_TIME);
        builder.setUserParam(userExposure.ordinal());
        builder.setFrameParam(frameExposure.ordinal());
        mShutterSpeedButton.setCaptureParameter(builder.build());
    }

    private void updateApertureButton(Aperture userAperture, Aperture frameAperture) {
        CaptureParameter.Builder builder = new CaptureParameter.Builder(Setting.APERTURE);
        builder.setUserParam(userAperture.ordinal());
        builder.setFrameParam(frameAperture.ordinal());
        mApertureButton.setCaptureParameter(builder.build());
    }

    private void updateISOButton(Iso userIso, Iso frameIso) {
        CaptureParameter.Builder builder = new CaptureParameter.Builder(Setting.ISO);
        builder.setUserParam(userIso.ordinal());
        builder.setFrameParam(frameIso.ordinal());
        mISOButton.setCaptureParameter(builder.build());
    }

    private void updateEVBiasButton(int evBias) {
        CaptureParameter.Builder builder = new CaptureParameter.Builder(Setting.EV_BIAS);
        builder.setUserParam(evBias);
        mEVBiasButton.setCaptureParameter(builder.build());
    }

    private void updateMeteringButton(Metering metering) {
        CaptureParameter.Builder builder = new CaptureParameter.Builder(Setting.METERING);
        builder.setUserParam(metering.ordinal());
        mMeteringButton.setCaptureParameter(builder.build());
    }

    private void updateFocusButton(CaptureMode captureMode, FocusMode stillFocusMode, FocusMode videoFocusMode) {
        // The focus button shows the video focus setting in video modes and the still focus
        // setting otherwise, each read from its own setting.
        if (CameraSettings.Companion.isVideoMode(captureMode)) {
            CaptureParameter.Builder builder = new CaptureParameter.Builder(Setting.VIDEO_FOCUS_MODE);
            builder.setUserParam(videoFocusMode.ordinal());
            mFocusButton.setCaptureParameter(builder.build());
        } else {
            CaptureParameter.Builder builder = new CaptureParameter.Builder(Setting.STILL_FOCUS_MODE);
            builder.setUserParam(stillFocusMode.ordinal());
            mFocusButton.setCaptureParameter(builder.build());
        }
    }

    private void updateWBButton(WhiteBalanceMode wbMode) {
        CaptureParameter.Builder builder = new CaptureParameter.Builder(Setting.WHITE_BALANCE_MODE);
        builder.setUserParam(wbMode.ordinal());
        mWBButton.setCaptureParameter(builder.build());
    }

    private void fetchGalleryThumbnail() {
        // The empty-gallery icon is shown first so a stale thumbnail does not stay visible while
        // the scan and the later broadcasts complete.
        setGalleryThumbnailBitmap(null, 0);

        // Scan for the latest media
        getCameraMediaService().scanLast();
    }

    private void setGalleryThumbnailBitmap(Bitmap bitmap, int rotationAngle) {
        // A null bitmap means there is no media to show.
        if (bitmap == null) {
            // Set no media resource
            mGalleryButton.setImageResource(R.drawable.ic_gallery_empty);
        } else {
            // Crop and rotate bitmap according to the rotation angle
            bitmap = UiUtils.cropAndRotateBitmap(bitmap, rotationAngle);

            // Set the bitmap to the button
            mGalleryButton.setImageBitmap(bitmap);
        }
    }

    @Override
    protected String getLogTag() {
        return CaptureToolbarFragment.class.getSimpleName();
    }

    /**
     * Handles shutter clicks; both actions do nothing while the camera service is not connected.
     */
    private class ShutterButtonListener implements ShutterButton.Listener {

        @Override
        public void onMainActionClick() {
            CameraService service = getCameraService();
            if (service == null) return;

            // The host is notified only after the soft shutter press has been sent.
            service.pressSoftShutter();

            // Notify the activity
            mListener.onCaptureButtonClicked();
        }

        @Override
        public void onSwitchActionClick() {
            CameraService service = getCameraService();
            if (service == null) return;

            boolean isVideoMode = getCameraSettings().isVideoMode();

            // Switching goes to the opposite family: from video to the last used still mode,
            // otherwise to the last used video mode.
            CaptureMode captureMode = isVideoMode
                    ? AppSettings.getLastStillCaptureMode(getContext())
                    : AppSettings.getLastVideoCaptureMode(getContext());

            // Clear ROI and set capture mode
            service.clearROI();
            service.setCaptureMode(captureMode);
        }

    }

    private final BroadcastReceiver mCameraMediaServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the two registered actions are handled; anything else falls through the switch.
            switch (intent.getAction()) {
                case "EVENT_MEDIA_LIST_CHANGE": {
                    // Refresh thumbnail
                    mLastMedia = MediaManager.INSTANCE.getLast();

                    if (mLastMedia != null) {
                        // Download metadata of the last media
                        getCameraMediaService().downloadMetadata(mLastMedia);
                    }

                    break;
                }
                case "EVENT_THUMBNAIL_AVAILABLE": {
                    // Key of the media whose thumbnail is ready; compared with the recorded last
                    // media before anything is shown.
                    Media.Key key = intent.getParcelableExtra("EXTRA_MEDIA_KEY");

                    // Check if it's the last media to make sure the thumbnail matches the last media
                    if (mLastMedia != null && mLastMedia.getKey().equals(key)) {
                        // Crop and rotation are applied in setGalleryThumbnailBitmap using the
                        // media's stored rotation angle.
                        setGalleryThumbnailBitmap(mLastMedia.getThumbnailBitmap(), mLastMedia.getRotationAngle());
                    }

                    break;
                }
            }
        }
    };

    /**
     * Implemented by the host context; onToolbarButtonClicked receives the clicked parameter
     * button's view id.
     */
    public interface Listener {

        void onToolbarButtonClicked(int viewId);

        void onCaptureButtonClicked();

    }

}
