/*
 * Shows two mutually exclusive overlays over the capture screen: a wheel picker for one capture
 * setting, chosen by a toolbar button id, and the MF picker with its hyperfocal and macro buttons.
 * Values picked on either one are sent to the CameraService, and sticky EventBus events (app
 * states, camera settings, capture parameters) keep the MF picker and the P shift display in step
 * with the camera. mCurrentPickerId is the shared state: opening a capture params picker hides the
 * MF picker, and closing it shows the MF picker again when the settings report manual focus. The
 * host context must implement Listener, which is told when the picker closes and when focus
 * dragging starts or stops.
 */
package com.mivelia.one.presentation.capture.picker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.camera.CaptureParametersEvent;
import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.generated.request.Aperture;
import com.mivelia.infrastructure.generated.request.ExposureTime;
import com.mivelia.infrastructure.generated.request.FocusMode;
import com.mivelia.infrastructure.generated.request.Iso;
import com.mivelia.infrastructure.generated.request.Metering;
import com.mivelia.infrastructure.generated.request.WhiteBalanceMode;
import com.mivelia.one.R;
import com.mivelia.one.app.StateService;
import com.mivelia.one.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment displaying all camera settings.
 * <p>
 * It provides an API to open/close the current opened picker. Only one picker can be opened at the
 * same time. It provides the focus picker (always) and a capture parameters picker (aperture,
 * shutter speed, ISO...).
 */
public class CapturePickerFragment extends BaseFragment implements CapturePicker.OnTapListener,
        CapturePicker.OnValueChangeListener, FocusPicker.ChangeListener {

    /**
     * Container that slides in and out for the capture params picker; closing leaves it INVISIBLE,
     * and its width is the slide distance.
     */
    @BindView(R.id.capture_picker_frame)
    View mFrame;

    /**
     * Shared wheel, refilled by populateCapturePicker for each picker; it reports picks through
     * onValueChange as an enum ordinal or a signed step.
     */
    @BindView(R.id.capture_picker_view)
    CapturePicker mCapturePicker;

    /**
     * Set by updateFrameIcons together with the bottom icon; cleared for metering, white balance
     * and focus.
     */
    @BindView(R.id.capture_picker_frame_top_icon)
    ImageView mFrameTopIcon;

    @BindView(R.id.capture_picker_frame_bottom_icon)
    ImageView mFrameBottomIcon;

    /**
     * Shown VISIBLE by openMfPicker and hidden GONE by closeMfPicker; its visibility is read as
     * "MF picker open" here and in the capture parameters handler.
     */
    @BindView(R.id.focus_picker_frame)
    View mMfFrame;

    @BindView(R.id.capture_mf_picker)
    FocusPicker mMfPicker;

    /**
     * Toggles hyperfocal on the MF picker; its image follows the state in
     * onHyperfocalStateChanged.
     */
    @BindView(R.id.focus_picker_hyperfocal_icon)
    ImageView mMfHyperfocalButton;

    @BindView(R.id.focus_picker_macro_icon)
    ImageView mMfMacroButton;

    /**
     * Returned by the bind in onInflateView; unbinding in onDestroyView sets every bound view
     * field back to null.
     */
    private Unbinder mUnbinder;

    /**
     * The attached context cast in onAttach; null before attach.
     */
    private Listener mListener = null;

    /**
     * Toolbar button id of the open capture params picker, or -1 when none is open; resource ids
     * are positive, so every open and close check only tests the sign.
     */
    private int mCurrentPickerId = -1;

    /**
     * When false, openMfPicker does nothing; it does not gate the capture params picker.
     */
    private boolean mPickerOverlayAllowed = true;

    /**
     * The params to display for the aperture parameter.
     */
    private static final int[] APERTURE_PARAMS = {
            Aperture.F_1_8.ordinal(),
            Aperture.F_2_0.ordinal(),
            Aperture.F_2_2.ordinal(),
            Aperture.F_2_5.ordinal(),
            Aperture.F_2_8.ordinal(),
            Aperture.F_3_2.ordinal(),
            Aperture.F_3_5.ordinal(),
            Aperture.F_4_0.ordinal(),
            Aperture.F_4_5.ordinal(),
            Aperture.F_5_0.ordinal(),
            Aperture.F_5_6.ordinal(),
            Aperture.F_6_3.ordinal(),
            Aperture.F_7_1.ordinal(),
            Aperture.F_8_0.ordinal(),
            Aperture.F_9_0.ordinal(),
            Aperture.F_10_0.ordinal(),
            Aperture.F_11_0.ordinal(),
    };

    /**
     * The value to display for the EV Bias parameter.
     */
    private static final int[] EV_BIAS_PARAMS
            = {-9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,};

    /**
     * The params to display for the iso parameter.
     */
    private static final int[] ISO_PARAMS = {
            Iso.AUTO.ordinal(),
            Iso.ISO_100.ordinal(),
            Iso.ISO_200.ordinal(),
            Iso.ISO_400.ordinal(),
            Iso.ISO_800.ordinal(),
            Iso.ISO_1600.ordinal(),
            Iso.ISO_3200.ordinal(),
            Iso.ISO_6400.ordinal(),
            Iso.ISO_12800.ordinal(),
            Iso.ISO_25600.ordinal(),
            Iso.ISO_51200.ordinal(),
    };

    /**
     * The params to display for the metering parameter.
     */
    private static final int[] METERING_PARAMS = {
            Metering.SPOT.ordinal(),
            Metering.MULTI.ordinal(),
            Metering.CENTER.ordinal(),
    };

    /**
     * The value to display for the P shift parameter.
     */
    private static final int[] P_SHIFT_PARAMS
            = {-9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,};

    /**
     * The params to display for still mode exposure time parameter.
     */
    private static final int[] STILL_EXPOSURE_TIME_PARAMS = {
            ExposureTime.EXP_1_20000.ordinal(),
            ExposureTime.EXP_1_16000.ordinal(),
            ExposureTime.EXP_1_8000.ordinal(),
            ExposureTime.EXP_1_4000.ordinal(),
            ExposureTime.EXP_1_2000.ordinal(),
            ExposureTime.EXP_1_1600.ordinal(),
            ExposureTime.EXP_1_1250.ordinal(),
            ExposureTime.EXP_1_1000.ordinal(),
            ExposureTime.EXP_1_800.ordinal(),
            ExposureTime.EXP_1_640.ordinal(),
            ExposureTime.EXP_1_500.ordinal(),
            ExposureTime.EXP_1_400.ordinal(),
            ExposureTime.EXP_1_320.ordinal(),
            ExposureTime.EXP_1_250.ordinal(),
            ExposureTime.EXP_1_200.ordinal(),
            ExposureTime.EXP_1_160.ordinal(),
            ExposureTime.EXP_1_125.ordinal(),
            ExposureTime.EXP_1_100.ordinal(),
            ExposureTime.EXP_1_80.ordinal(),
            ExposureTime.EXP_1_60.ordinal(),
            ExposureTime.EXP_1_50.ordinal(),
            ExposureTime.EXP_1_40.ordinal(),
            ExposureTime.EXP_1_30.ordinal(),
            ExposureTime.EXP_1_25.ordinal(),
            ExposureTime.EXP_1_20.ordinal(),
            ExposureTime.EXP_1_15.ordinal(),
            ExposureTime.EXP_1_13.ordinal(),
            ExposureTime.EXP_1_10.ordinal(),
            ExposureTime.EXP_1_8.ordinal(),
            ExposureTime.EXP_1_6.ordinal(),
            ExposureTime.EXP_1_5.ordinal(),
            ExposureTime.EXP_1_4.ordinal(),
            ExposureTime.EXP_1_3.ordinal(),
            ExposureTime.EXP_1_2.ordinal(),
            ExposureTime.EXP_1_1.ordinal(),
            ExposureTime.EXP_2_1.ordinal(),
            ExposureTime.EXP_4_1.ordinal(),
            ExposureTime.EXP_8_1.ordinal(),
            ExposureTime.EXP_15_1.ordinal(),
            ExposureTime.EXP_30_1.ordinal(),
    };

    /**
     * The params to display for still mode focus parameter.
     */
    private static final int[] STILL_FOCUS_PARAMS = {
            FocusMode.SINGLE.ordinal(),
            FocusMode.CONTINUOUS.ordinal(),
            FocusMode.ON_DEMAND.ordinal(),
            FocusMode.MANUAL.ordinal(),
    };

    /**
     * The params to display for video mode exposure time parameter.
     */
    private static final int[] VIDEO_EXPOSURE_TIME_PARAMS = {
            ExposureTime.EXP_1_20000.ordinal(),
            ExposureTime.EXP_1_16000.ordinal(),
            ExposureTime.EXP_1_8000.ordinal(),
            ExposureTime.EXP_1_4000.ordinal(),
            ExposureTime.EXP_1_2000.ordinal(),
            ExposureTime.EXP_1_1600.ordinal(),
            ExposureTime.EXP_1_1250.ordinal(),
            ExposureTime.EXP_1_1000.ordinal(),
            ExposureTime.EXP_1_800.ordinal(),
            ExposureTime.EXP_1_640.ordinal(),
            ExposureTime.EXP_1_500.ordinal(),
            ExposureTime.EXP_1_400.ordinal(),
            ExposureTime.EXP_1_320.ordinal(),
            ExposureTime.EXP_1_250.ordinal(),
            ExposureTime.EXP_1_200.ordinal(),
            ExposureTime.EXP_1_160.ordinal(),
            ExposureTime.EXP_1_125.ordinal(),
            ExposureTime.EXP_1_100.ordinal(),
            ExposureTime.EXP_1_80.ordinal(),
            ExposureTime.EXP_1_60.ordinal(),
            ExposureTime.EXP_1_50.ordinal(),
            ExposureTime.EXP_1_40.ordinal(),
            ExposureTime.EXP_1_30.ordinal(),
    };

    /**
     * The params to display for video mode focus parameter.
     */
    private static final int[] VIDEO_FOCUS_PARAMS = {
            FocusMode.CONTINUOUS.ordinal(),
            FocusMode.MANUAL.ordinal(),
    };

    /**
     * The params to display for the white balance parameter.
     */
    private static final int[] WHITE_BALANCE_PARAMS = {
            WhiteBalanceMode.AUTO.ordinal(),
            WhiteBalanceMode.INCANDESCENT.ordinal(),
            WhiteBalanceMode.FLUORESCENT.ordinal(),
            WhiteBalanceMode.SUNNY.ordinal(),
            WhiteBalanceMode.CLOUDY.ordinal(),
            WhiteBalanceMode.SHADE.ordinal(),
    };

    @Override
    @SuppressWarnings("checkstyle:linelength")
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails at attach time with a readable message rather than on the first listener call.
        try {
            mListener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CapturePickerFragment.Listener");
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the layout, binds the fields, then wires the pickers to this fragment; the
        // hyperfocal and macro buttons act only on the MF picker, whose changes come back through
        // the ChangeListener callbacks.
        View rootView = inflater.inflate(R.layout.fragment_capture_picker, container, false);

        // Every bound field is null until this runs.
        mUnbinder = ButterKnife.bind(this, rootView);

        mCapturePicker.setOnValueChangedListener(this);
        mCapturePicker.setOnTapListener(this);

        mMfPicker.setChangeListener(this);

        mMfHyperfocalButton.setOnClickListener((v) -> mMfPicker.toggleHyperfocal());
        mMfMacroButton.setOnClickListener((v) -> mMfPicker.goToMacro());

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // After this the bound fields are null, which is why the close animation and the MF
        // helpers check for null.
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Hides the capture params picker at once and notifies the listener; the MF picker is left
        // as it is.
        resetCaptureParamsPicker();
        super.onPause();
    }

    /**
     * Does nothing without a CameraService. For enum settings the value is an ordinal mapped back
     * with values()[value], so a value equal to Aperture.F_2_5.ordinal() sets F_2_5; EV bias and P
     * shift pass the raw step, -9 to 9 as set up in populateCapturePicker.
     */
    @Override
    public void onValueChange(CapturePicker wheelPicker, Setting setting, int value) {
        CameraService cameraService = getCameraService();
        if (cameraService == null) {
            return;
        }

        switch (setting) {

            case APERTURE:
                cameraService.setAperture(Aperture.values()[value]);
                break;

            case EV_BIAS:
                cameraService.setEvBias(value);
                break;

            case EXPOSURE_TIME:
                cameraService.setExposureTime(ExposureTime.values()[value]);
                break;

            case ISO:
                cameraService.setIso(Iso.values()[value]);
                break;

            case METERING:
                cameraService.setMetering(Metering.values()[value]);
                break;

            case P_SHIFT:
                cameraService.setPShift(value);
                break;

            // Choosing manual focus swaps overlays: the capture params picker closes, then the MF
            // picker opens; openMfPicker returns early if the close already made it visible.
            case STILL_FOCUS_MODE:
                FocusMode stillFocusMode = FocusMode.values()[value];
                cameraService.setStillFocusMode(stillFocusMode);
                if (CameraSettings.Companion.isManualFocus(stillFocusMode)) {
                    closeCaptureParamsPicker();
                    openMfPicker();
                }
                break;

            case VIDEO_FOCUS_MODE:
                FocusMode videoFocusMode = FocusMode.values()[value];
                cameraService.setVideoFocusMode(videoFocusMode);
                if (CameraSettings.Companion.isManualFocus(videoFocusMode)) {
                    closeCaptureParamsPicker();
                    openMfPicker();
                }
                break;

            case WHITE_BALANCE_MODE:
                cameraService.setWhiteBalanceMode(WhiteBalanceMode.values()[value]);
                break;

            // Any Setting not handled above is rejected.
            default:
                throw new IllegalArgumentException("Invalid parameter " + setting);
        }
    }

    @Override
    public void onTap(CapturePicker wheelPicker, int value) {
        // Only a tap reported with value 0 closes the picker; other values are ignored.
        if (value == 0) {
            closeCaptureParamsPicker();
        }
    }

    /**
     * Changes not flagged as coming from the user are not sent to the camera, so distances set
     * here in code are not pushed back.
     */
    @Override
    public void onFocusChanged(FocusPicker picker, float invDistance, boolean fromUser) {
        CameraService cameraService = getCameraService();
        if (cameraService == null) {
            return;
        }

        if (fromUser) {
            cameraService.setMfInvDistance(invDistance);
        }
    }

    @Override
    public void onHyperfocalStateChanged(FocusPicker picker, boolean active, boolean fromUser) {
        // The icon is updated before the service check, so it follows the picker state even with
        // no camera service.
        mMfHyperfocalButton.setImageResource(active ? R.drawable.ic_hyperfocal_on : R.drawable.ic_hyperfocal_off);

        CameraService cameraService = getCameraService();
        if (cameraService == null) {
            return;
        }

        // The focus mode is written for the current capture mode: active gives HYPERFOCAL,
        // inactive gives MANUAL.
        if (fromUser) {
            if (getCameraSettings().isVideoMode()) {
                cameraService.setVideoFocusMode(active ? FocusMode.HYPERFOCAL : FocusMode.MANUAL);
            } else {
                cameraService.setStillFocusMode(active ? FocusMode.HYPERFOCAL : FocusMode.MANUAL);
            }
        }
    }

    /**
     * Relies on onAttach having set mListener.
     */
    @Override
    public void onStartTrackingTouch(FocusPicker picker) {
        mListener.onFocusTrackingStateChange(true);
    }

    @Override
    public void onStopTrackingTouch(FocusPicker picker) {
        mListener.onFocusTrackingStateChange(false);
    }

    /**
     * Called when the app states change; the MF picker is disabled while S1 is pressed or a
     * photo is being captured.
     */
    @Subscribe(sticky = true)
    public void onEvent(StateService.StatesEvent statesEvent) {
        // Enabled only when neither S1_PRESSED nor PHOTO_CAPTURE is in the current state set.
        mMfPicker.setEnabled(!statesEvent.getStates().contains(StateService.State.S1_PRESSED)
                && !statesEvent.getStates().contains(StateService.State.PHOTO_CAPTURE));
    }

    /**
     * Call when camera settings are modified.
     */
    @Subscribe(sticky = true)
    public void onEvent(CameraSettingsEvent cameraSettingsEvent) {
        // With manual focus the hyperfocal state is synced, and the MF picker is shown unless a
        // capture params picker is open, where it is hidden instead; otherwise it is hidden.
        if (cameraSettingsEvent.getSettings().isManualFocus()) {
            mMfPicker.setHyperfocalActive(cameraSettingsEvent.getSettings().isHyperfocalActive());
            if (!isCaptureParamsPickerOpen()) {
                openMfPicker();
            } else {
                closeMfPicker();
            }
        } else {
            closeMfPicker();
        }
    }

    /**
     * Capture parameters synchronization event.
     */
    @Subscribe(sticky = true)
    public void onEvent(CaptureParametersEvent captureParametersEvent) {
        // Only the P shift picker displays capture parameters, so they are refreshed only while it
        // is open.
        if (mCurrentPickerId == R.id.capture_toolbar_p_shift_button) {
            mCapturePicker.setCaptureParameters(captureParametersEvent.getCaptureParameters());
        }
        // The camera's focus distance is copied only while the MF picker is shown and it has no
        // distance yet (NaN) or hyperfocal is active, so a distance the user has set is not
        // overwritten.
        if (mMfFrame != null && mMfFrame.getVisibility() == View.VISIBLE
                && (Float.isNaN(mMfPicker.getInverseDistance())
                || mMfPicker.isHyperfocalActive())) {
            mMfPicker.setInverseDistance(captureParametersEvent.getCaptureParameters()
                    .getInverseFocusDistance());
        }
    }

    @Override
    protected String getLogTag() {
        return "CapturePickerFragment";
    }

    /**
     * Set picker overlay as allowed or not allowed.
     * <p>
     * In this state a user can open or close the picker.
     */
    public void setPickerOverlayAllowed(boolean allowed) {
        // Allowing shows the MF picker again if the settings report manual focus; disallowing
        // hides it. The capture params picker is not touched.
        mPickerOverlayAllowed = allowed;
        if (mPickerOverlayAllowed) {
            if (getCameraSettings().isManualFocus()) {
                openMfPicker();
            }
        } else {
            closeMfPicker();
        }
    }

    /**
     * Opens a capture params picker.
     * <p>
     * The picker is closed if it was already opened.
     */
    public void openCaptureParamsPicker(int pickerId) {
        // Asking for the open picker's id toggles it closed.
        if (mCurrentPickerId == pickerId) {
            closeCaptureParamsPicker();
        } else {
            // Icons and values are set before any state changes, so an unknown id throws and
            // leaves mCurrentPickerId as it was.
            updateFrameIcons(pickerId);
            populateCapturePicker(pickerId);
            //Oppose MF picker and capture params picker
            if (mCurrentPickerId < 0) {
                // The slide-in runs only when nothing was open; switching, say from aperture to
                // ISO, refills the wheel in place with no animation and just updates
                // mCurrentPickerId.
                closeMfPicker();
                // Starts one frame width to the left and transparent, then animates to place over
                // the short animation time; setListener(null) drops the end listener a previous
                // close may have left, which would otherwise hide the frame after it reopened.
                mFrame.setTranslationX(-mFrame.getWidth());
                mFrame.setAlpha(0f);
                mFrame.setVisibility(View.VISIBLE);
                mFrame.animate()
                        .alpha(1f)
                        .translationX(0)
                        .setDuration(getResources().getInteger(
                                android.R.integer.config_shortAnimTime))
                        .setListener(null);
            }
            mCurrentPickerId = pickerId;
        }
    }

    /**
     * Closes current opened capture params picker.
     */
    public void closeCaptureParamsPicker() {
        // Nothing to do when closed, so onPickerClosed is not sent twice.
        if (mCurrentPickerId < 0) {
            return;
        }
        //Oppose MF picker and capture params picker
        if (getCameraSettings().isManualFocus()) {
            openMfPicker();
        }
        // Slides left and fades out; visibility is changed only when the animation ends.
        mFrame.animate()
                .alpha(0f)
                .translationX(-mFrame.getWidth())
                .setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // the view may have been unbound before the animation ends
                        if (mFrame != null) {
                            mFrame.setVisibility(View.INVISIBLE);
                        }
                    }
                });
        // State is reset and the listener notified at once, before the animation finishes.
        mCurrentPickerId = -1;
        mListener.onPickerClosed();
    }

    /**
     * Forces close current opened capture params picker.
     */
    public void resetCaptureParamsPicker() {
        // Unlike closeCaptureParamsPicker this hides with no animation and does not show the MF
        // picker again.
        if (mCurrentPickerId < 0) {
            return;
        }
        mFrame.setVisibility(View.INVISIBLE);
        mCurrentPickerId = -1;
        mListener.onPickerClosed();
    }

    /**
     * Check if at least one capture params picker is opened.
     */
    public boolean isCaptureParamsPickerOpen() {
        return mCurrentPickerId >= 0;
    }

    /**
     * Sync up capture picker frame icons.
     */
    private void updateFrameIcons(int toolbarButtonId) {
        // Metering, white balance and focus get null icons so the previous picker's icons do not
        // linger; an unknown id throws.
        switch (toolbarButtonId) {

            case R.id.capture_toolbar_aperture_button:
                mFrameTopIcon.setImageResource(R.drawable.ic_picker_aperture_top);
                mFrameBottomIcon.setImageResource(R.drawable.ic_picker_aperture_bottom);
                break;

            case R.id.capture_toolbar_ev_bias_button:
                mFrameTopIcon.setImageResource(R.drawable.ic_picker_ev_top);
                mFrameBottomIcon.setImageResource(R.drawable.ic_picker_ev_bottom);
                break;

            case R.id.capture_toolbar_iso_button:
                mFrameTopIcon.setImageResource(R.drawable.ic_picker_iso_top);
                mFrameBottomIcon.setImageResource(R.drawable.ic_picker_iso_bottom);
                break;

            case R.id.capture_toolbar_metering_button:
                mFrameTopIcon.setImageDrawable(null);
                mFrameBottomIcon.setImageDrawable(null);
                break;

            case R.id.capture_toolbar_p_shift_button:
                mFrameTopIcon.setImageResource(R.drawable.ic_picker_pshift_top);
                mFrameBottomIcon.setImageResource(R.drawable.ic_picker_pshift_bottom);
                break;

            case R.id.capture_toolbar_shutter_speed_button:
                mFrameTopIcon.setImageResource(R.drawable.ic_picker_shutter_top);
                mFrameBottomIcon.setImageResource(R.drawable.ic_picker_shutter_bottom);
                break;

            case R.id.capture_toolbar_wb_button:
                mFrameTopIcon.setImageDrawable(null);
                mFrameBottomIcon.setImageDrawable(null);
                break;

            case R.id.capture_toolbar_focus_button:
                mFrameTopIcon.setImageDrawable(null);
                mFrameBottomIcon.setImageDrawable(null);
                break;

            default:
                throw new IllegalArgumentException("Unknown picker id " + toolbarButtonId);
        }
    }

    /**
     * Sync up capture picker values.
     */
    private void populateCapturePicker(int pickerID) {
        // Reset for every picker because the wheel is shared; only focus and metering set it back
        // to true, otherwise the flag would carry over from the last picker.
        mCapturePicker.setApplyOnRelease(false);

        switch (pickerID) {
            case R.id.capture_toolbar_aperture_button:
                mCapturePicker.setUserParams(Setting.APERTURE, APERTURE_PARAMS);
                mCapturePicker.setValue(getCameraSettings().getAperture().ordinal());
                break;

            case R.id.capture_toolbar_ev_bias_button:
                mCapturePicker.setUserParams(Setting.EV_BIAS, EV_BIAS_PARAMS);
                mCapturePicker.setValue(getCameraSettings().getEvBias());
                break;

            // The list follows the capture mode: video offers continuous and manual only, still
            // offers single, continuous, on demand and manual.
            case R.id.capture_toolbar_focus_button:
                FocusMode focusMode;
                if (getCameraSettings().isVideoMode()) {
                    mCapturePicker.setUserParams(Setting.VIDEO_FOCUS_MODE, VIDEO_FOCUS_PARAMS);
                    focusMode = getCameraSettings().getVideoFocusMode();
                } else {
                    mCapturePicker.setUserParams(Setting.STILL_FOCUS_MODE, STILL_FOCUS_PARAMS);
                    focusMode = getCameraSettings().getStillFocusMode();
                }
                //hyperfocal is shown as manual when opening picker
                focusMode = (focusMode == FocusMode.HYPERFOCAL) ? FocusMode.MANUAL : focusMode;
                mCapturePicker.setValue(focusMode.ordinal());
                mCapturePicker.setApplyOnRelease(true);
                break;

            case R.id.capture_toolbar_iso_button:
                mCapturePicker.setUserParams(Setting.ISO, ISO_PARAMS);
                mCapturePicker.setValue(getCameraSettings().getIso().ordinal());
                break;

            case R.id.capture_toolbar_metering_button:
                mCapturePicker.setUserParams(Setting.METERING, METERING_PARAMS);
                mCapturePicker.setValue(getCameraSettings().getMetering().ordinal());
                mCapturePicker.setApplyOnRelease(true);
                break;

            // Also loads the current capture parameters, which the capture parameters event keeps
            // refreshing while this picker is open.
            case R.id.capture_toolbar_p_shift_button:
                mCapturePicker.setUserParams(Setting.P_SHIFT, P_SHIFT_PARAMS);
                mCapturePicker.setValue(getCameraSettings().getPShift());
                mCapturePicker.setCaptureParameters(getCaptureParameters());
                break;

            case R.id.capture_toolbar_shutter_speed_button:
                // The video list is the first 23 entries of the still list, 1/20000 down to 1/30;
                // the still list goes on to 30 s, 40 entries in all.
                if (getCameraSettings().isVideoMode()) {
                    mCapturePicker.setUserParams(Setting.EXPOSURE_TIME, VIDEO_EXPOSURE_TIME_PARAMS);
                } else {
                    mCapturePicker.setUserParams(Setting.EXPOSURE_TIME, STILL_EXPOSURE_TIME_PARAMS);
                }
                mCapturePicker.setValue(getCameraSettings().getExposureTime().ordinal());
                break;

            case R.id.capture_toolbar_wb_button:
                mCapturePicker.setUserParams(Setting.WHITE_BALANCE_MODE, WHITE_BALANCE_PARAMS);
                mCapturePicker.setValue(getCameraSettings().getWhiteBalanceMode().ordinal());
                break;

            default:
                throw new IllegalArgumentException("Unknown picker id " + pickerID);
        }
    }

    /**
     * Opens MF picker.
     * <p>
     * Nothing happens if the picker is already opened or the overlay is not allowed.
     */
    private void openMfPicker() {
        // Callable from events after the views are unbound, hence the null check; the overlay flag
        // is tested here so every path that opens the MF picker honours it.
        if (mMfFrame == null || mMfFrame.getVisibility() == View.VISIBLE
                || !mPickerOverlayAllowed) {
            return;
        }
        // Seeds the distance from the current capture parameters before showing the frame.
        mMfPicker.setInverseDistance(getCaptureParameters().getInverseFocusDistance());
        mMfFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Closes MF picker.
     */
    private void closeMfPicker() {
        // Does nothing once unbound or already GONE.
        if (mMfFrame == null || mMfFrame.getVisibility() == View.GONE) {
            return;
        }
        mMfFrame.setVisibility(View.GONE);
    }

    /**
     * Listener for the activity to synchronize picker removing with screen touches.
     */
    public interface Listener {

        /**
         * Sent whenever the capture params picker goes from open to closed, by animation or by
         * reset.
         */
        void onPickerClosed();

        /**
         * True when a drag on the MF picker starts, false when it ends.
         */
        void onFocusTrackingStateChange(boolean tracking);
    }
}
