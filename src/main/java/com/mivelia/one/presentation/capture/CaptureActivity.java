/*
 * Hosts the camera capture screen and keeps one viewfinder fragment in the container that matches
 * the camera's current activity. Sticky StateService, camera-settings and capture-status events
 * each feed updateState. updateState picks a capture State, and setState swaps the layout
 * constraints, toolbar, overlays and viewfinder fragment. Lifecycle callbacks attach this screen's
 * surface and magnifier to the viewfinder service and connect a location client while the camera
 * service is connected. Picker, toolbar and quickview fragments call back into this activity to
 * open or close the capture-parameter picker and to leave quickview.
 */
package com.mivelia.one.presentation.capture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivelia.infrastructure.camera.CameraInfosEvent;
import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.camera.CaptureModeSettingEvent;
import com.mivelia.infrastructure.camera.CaptureStatusEvent;
import com.mivelia.infrastructure.camera.StillFocusModeSettingEvent;
import com.mivelia.infrastructure.camera.VideoFocusModeSettingEvent;
import com.mivelia.infrastructure.generated.request.CameraMode;
import com.mivelia.infrastructure.generated.request.CaptureState;
import com.mivelia.infrastructure.generated.request.CaptureStatus;
import com.mivelia.infrastructure.stream.ViewfinderSurfaceView;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.app.FirmwareUpdateService;
import com.mivelia.one.app.StateService;
import com.mivelia.one.app.utils.Elements;
import com.mivelia.one.base.BaseActivity;
import com.mivelia.one.presentation.capture.picker.CapturePickerFragment;
import com.mivelia.one.presentation.capture.toolbar.CaptureToolbarFragment;
import com.mivelia.one.presentation.capture.viewfinder.QuickviewFragment;
import com.mivelia.one.presentation.capture.viewfinder.ShutterFragment;
import com.mivelia.one.presentation.capture.viewfinder.StillLiveviewFragment;
import com.mivelia.one.presentation.capture.viewfinder.SuspendFragment;
import com.mivelia.one.presentation.capture.viewfinder.TimelapseFragment;
import com.mivelia.one.presentation.capture.viewfinder.VideoLiveviewFragment;
import com.mivelia.one.presentation.capture.viewfinder.VideoRecordingFragment;
import com.mivelia.one.presentation.capture.viewfinderoverlay.MagnifierView;
import com.mivelia.one.presentation.capture.viewfinderoverlay.ViewfinderLayout;
import com.mivelia.one.presentation.gallery.GalleryActivity;
import com.mivelia.one.presentation.utils.Permissions;
import com.mivelia.one.presentation.wifi.WifiConnectionActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;

public class CaptureActivity extends BaseActivity
        implements CapturePickerFragment.Listener, CaptureToolbarFragment.Listener, QuickviewFragment.Listener,
                   ViewfinderLayout.ViewfinderTouchListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    @BindView(R.id.capture_activity_root_view)
    ConstraintLayout mContentLayout;

    @BindView(R.id.capture_toolbar_fragment)
    View mCaptureToolbarView;

    @BindView(R.id.capture_viewfinder_layout)
    ViewfinderLayout mViewfinderLayout;

    @BindView(R.id.capture_viewfinder_surface)
    ViewfinderSurfaceView mViewfinderSurface;

    @BindView(R.id.capture_viewfinder_magnifier)
    MagnifierView mMagnifier;

    /**
     * Layout for every still state. It is cloned from the inflated layout unchanged, so applying
     * it restores the original constraints.
     */
    private final ConstraintSet mStillConstraintSet = new ConstraintSet();

    /**
     * Layout for video liveview. It drops the viewfinder's left constraint and forces a 1920:1080
     * (16:9) ratio.
     */
    private final ConstraintSet mVideoConstraintSet = new ConstraintSet();

    /**
     * Layout for video recording. It keeps the left constraint but also forces the 16:9 ratio.
     */
    private final ConstraintSet mVideoRecordingConstraintSet = new ConstraintSet();

    private GoogleApiClient mGoogleApiClient;

    /**
     * Current capture state. setState assigns it only after the new fragment transaction has run,
     * so during setState it still holds the previous state.
     */
    private State mState = State.NONE;

    /**
     * Capture states. Each state maps to one viewfinder fragment in getStateFragment, and NONE
     * maps to no fragment.
     */
    enum State {
        NONE,
        STILL_LIVEVIEW,
        SHUTTER,
        QUICKVIEW,
        TIMELAPSE,
        VIDEO_LIVEVIEW,
        VIDEO_RECORDING,
        SUSPENDED
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ButterKnife.bind(this);

        mViewfinderLayout.setViewfinderTouchListener(this);

        // Each set must be cloned after ButterKnife.bind and setContentView, because clone reads
        // the constraints of the inflated root layout.
        mStillConstraintSet.clone(mContentLayout);
        mVideoConstraintSet.clone(mContentLayout);
        mVideoConstraintSet.clear(R.id.capture_viewfinder_layout, ConstraintSet.LEFT);
        mVideoConstraintSet.setDimensionRatio(R.id.capture_viewfinder_layout, "1920:1080");

        mVideoRecordingConstraintSet.clone(mContentLayout);
        mVideoRecordingConstraintSet.setDimensionRatio(R.id.capture_viewfinder_layout, "1920:1080");

        // Request code 1 is shared by the permission request and the location-settings request.
        // Both onRequestPermissionsResult and onActivityResult test for it.
        Permissions.requestPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, 1);
        Permissions.requestLocationSettingsActivation(this, 1);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        // Restoring the saved state name means that, after recreation, setState takes the replace
        // path instead of adding a second fragment to the container. valueOf throws if the saved
        // name is not a State constant.
        if (savedInstanceState != null) {
            mState = State.valueOf(savedInstanceState.getString("KEY_STATE"));
        } else {
            mState = State.NONE;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("KEY_STATE", mState.name());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hands this screen's surface and magnifier to the viewfinder service each time the
        // activity starts. onStop undoes this.
        getViewfinderServiceConnector().bind(
                this,
                null,
                true,
                service -> {
                    service.setSurfaceView(mViewfinderSurface);
                    service.setMagnifierView(mMagnifier);
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    public void onStop() {
        getViewfinderServiceConnector().unbind(service -> {
            // The views are cleared only if the service still points at this activity's instances.
            // Views set on the service since this binding are left in place.
            if (service.getMagnifierView() == mMagnifier) {
                service.setMagnifierView(null);
            }
            if (service.getSurfaceView() == mViewfinderSurface) {
                service.setSurfaceView(null);
            }
            return Unit.INSTANCE;
        });

        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                timber.log.Timber.i("Location Settings is activated.");
            } else {
                timber.log.Timber.i("Location Settings is not activated yet.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the activity resumes while still in QUICKVIEW, for example after a restored state, it
        // drops back to STILL_LIVEVIEW.
        onQuickviewEnd();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // On grant, the location-settings dialog follows. An empty result array, as on a
            // cancelled request, is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Permissions.displayLocationSettingsRequest(this, 1);
            } else {
                timber.log.Timber.i("access_fine_location permission denied");
            }
        }
    }

    @Override
    public void onStateServiceConnected(StateService stateService) {
        super.onStateServiceConnected(stateService);

        Elements<StateService.State> states = stateService.getStates();

        // Firmware copying or flashing takes precedence over a Wi-Fi connection: the gallery opens
        // without animation. A Wi-Fi connection state instead replaces the whole task with the
        // connection screen.
        if (states.contains(StateService.State.FIRMWARE_COPYING) || states.contains(StateService.State.FIRMWARE_FLASHING)) {
            Intent intent = new Intent(this, GalleryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        } else if (states.contains(StateService.State.WIFI_CONNECTION)) {
            Intent intent = new Intent(this, WifiConnectionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCameraServiceConnected(CameraService cameraService) {
        super.onCameraServiceConnected(cameraService);

        // Paired with mGoogleApiClient.disconnect() in onCameraServiceDisconnected, so the client follows
        // the camera service connection.
        mGoogleApiClient.connect();

        // Cancel any pending file request
        cameraService.cancelFileRequest();

        // Reset existing ROI
        cameraService.clearROI();
    }

    @Override
    public void onCameraServiceDisconnected(CameraService cameraService) {
        // The location client is disconnected before the base class handles the lost camera
        // service.
        mGoogleApiClient.disconnect();
        super.onCameraServiceDisconnected(cameraService);
    }

    @Override
    protected CameraMode getCameraMode() {
        return CameraMode.VIEW;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        timber.log.Timber.d("GoogleAPI: onConnected");

        // Without the fine-location permission, null is passed on, so the camera service receives
        // no position.
        Location location = null;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }
        getCameraService().setGpsData(location);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        timber.log.Timber.d("GoogleAPI: onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull com.google.android.gms.common.ConnectionResult connectionResult) {
        timber.log.Timber.d("GoogleAPI: onConnectionFailed");
    }

    @Override
    public boolean onViewfinderInterceptTouchEvent(MotionEvent event) {
        // The viewfinder grabs touches whenever the picker is open or the magnifier is shown.
        // Otherwise they reach its children.
        CapturePickerFragment pickerFragment = pickerFragment();

        return pickerFragment != null && pickerFragment.isCaptureParamsPickerOpen()
               || mMagnifier.isVisible();
    }

    @Override
    public boolean onViewfinderTouchEvent(MotionEvent event) {
        // The magnifier, when visible, takes every touch and the picker logic is skipped.
        if (mMagnifier.isVisible()) {
            return mMagnifier.onTouchEvent(event);
        }

        // Close the picker if we clicked outside of it
        CapturePickerFragment pickerFragment = pickerFragment();
        if (pickerFragment == null) {
            return false;
        }

        View pickerContent = pickerFragment.getView();
        // Only a finger lift is checked. Down and move events are still consumed by the return
        // below.
        if (event.getAction() == MotionEvent.ACTION_UP && pickerContent != null) {
            int[] viewfinderPosition = new int[2];
            mViewfinderLayout.getLocationOnScreen(viewfinderPosition);

            int[] pickerPosition = new int[2];
            pickerContent.getLocationOnScreen(pickerPosition);

            // event.getX is relative to the viewfinder, so adding its screen x converts it to
            // screen space. Example: viewfinder at x=100 and touch x=350 give 450; a picker at x=0
            // with width 400 ends at 400, so 450 > 400 closes it.
            if (viewfinderPosition[0] + event.getX() > pickerPosition[0] + pickerContent.getWidth()) {
                // Lifted finger was on the viewfinder, on the right side of picker, close it
                pickerFragment.closeCaptureParamsPicker();
            }
        }

        // Consumes the event whenever a picker fragment exists, even when nothing was closed.
        return true;
    }

    @Override
    public void onCaptureButtonClicked() {
        // Hide picker
        CapturePickerFragment pickerFragment = pickerFragment();
        if (pickerFragment != null) {
            pickerFragment.closeCaptureParamsPicker();
        }
    }

    @Override
    public void onToolbarButtonClicked(int buttonId) {
        // Show picker
        CapturePickerFragment pickerFragment = pickerFragment();
        if (pickerFragment != null) {
            pickerFragment.openCaptureParamsPicker(buttonId);
        }
    }

    @Override
    public void onPickerClosed() {
        // Reset buttons on picker closed
        CaptureToolbarFragment captureToolbar = toolbarFragment();
        if (captureToolbar != null) {
            captureToolbar.resetButtons();
        }
    }

    @Override
    public void onQuickviewEnd() {
        // Ignored in any other state, so an end signal arriving late from a replaced quickview
        // changes nothing.
        if (mState == State.QUICKVIEW) {
            setState(State.STILL_LIVEVIEW);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act as a soft shutter while the camera is idle
        final boolean isShutterKey = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP;
        final CameraService cameraService = getCameraService();
        // Volume keys fire the shutter only when isIdle holds. Otherwise they fall through to the
        // default handling.
        final boolean cameraInIdle = cameraService != null && isIdle(getStates());
        if (isShutterKey && cameraInIdle) {
            cameraService.pressSoftShutter();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFocusTrackingStateChange(boolean focusTrackingActive) {
        mMagnifier.setManualFocusing(focusTrackingActive);
    }

    @Subscribe
    public void onEvent(StateService.StateAddedEvent event) {
        // A half-press of the shutter (S1) closes the picker so it does not cover the viewfinder
        // during capture.
        if (event.getState() == StateService.State.S1_PRESSED) {
            // Hide picker
            CapturePickerFragment pickerFragment = pickerFragment();
            if (pickerFragment != null) {
                pickerFragment.closeCaptureParamsPicker();
            }
        }
    }

    @Subscribe
    public void onEvent(StateService.StateRemovedEvent event) {
        // When a timelapse recording ends, the camera is put back into VIEW mode.
        if (event.getState() == StateService.State.TIMELAPSE_RECORDING) {
            CameraService cameraService = getCameraService();
            if (cameraService != null) {
                cameraService.setCameraMode(CameraMode.VIEW);
            }
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(StateService.StatesEvent statesEvent) {
        // The sticky subscribers skip delivery once the activity is finishing, so no fragment
        // transaction runs on a closing activity.
        if (isFinishing()) {
            return;
        }
        // Each of these three sticky handlers passes its fresh value and reads the other two
        // inputs from the base class, so updateState always sees the latest of all three.
        updateState(statesEvent.getStates(), getCameraSettings(), getCaptureStatus());
    }

    @Subscribe(sticky = true)
    public void onEvent(CameraInfosEvent event) {
        if (isFinishing()) {
            return;
        }
        // Every camera-info delivery starts a firmware-update check, passing the firmware version
        // the camera reports.
        Intent intent = new Intent(this, FirmwareUpdateService.class);
        intent.setAction("CMD_CHECK_FIRMWARE_UPDATE");
        intent.putExtra("EXTRA_FIRMWARE_VERSION", event.getInfos().getFirmwareVersion());
        startService(intent);
    }

    @Subscribe(sticky = true)
    public void onEvent(CameraSettingsEvent cameraSettingsEvent) {
        if (isFinishing()) {
            return;
        }
        updateState(getStates(), cameraSettingsEvent.getSettings(), getCaptureStatus());
    }

    @Subscribe(sticky = true)
    public void onEvent(CaptureStatusEvent captureStatusEvent) {
        if (isFinishing()) {
            return;
        }
        updateState(getStates(), getCameraSettings(), captureStatusEvent.getCaptureStatus());
    }

    @Subscribe
    public void onEvent(CaptureModeSettingEvent event) {
        // Changing the capture mode or either focus mode recenters the magnifier.
        mMagnifier.resetToCenter();
    }

    @Subscribe
    public void onEvent(StillFocusModeSettingEvent event) {
        mMagnifier.resetToCenter();
    }

    @Subscribe
    public void onEvent(VideoFocusModeSettingEvent event) {
        mMagnifier.resetToCenter();
    }

    private void updateState(@NonNull Elements<StateService.State> states,
                             @NonNull CameraSettings cameraSettings,
                             @NonNull CaptureStatus captureStatus) {
        // Set current Capture State based on current CameraState, CameraSettings and CaptureStatus
        if (states.contains(StateService.State.SUSPENDED)) {
            setState(State.SUSPENDED);
        } else if (states.contains(StateService.State.TIMELAPSE_RECORDING)) {
            setState(State.TIMELAPSE);
        } else if (states.contains(StateService.State.PHOTO_CAPTURE)
                   && captureStatus.getState() == CaptureState.EXPOSURE) {
            setState(State.SHUTTER);
        } else if (states.contains(StateService.State.PHOTO_CAPTURE) && mState == State.SHUTTER
                   && AppSettings.isQuickviewEnabled(this)) {
            setState(State.QUICKVIEW);
        } else if (states.contains(StateService.State.VIDEO_RECORDING)) {
            setState(State.VIDEO_RECORDING);
        } else if (cameraSettings.isVideoMode()) {
            setState(State.VIDEO_LIVEVIEW);
        } else if (mState != State.QUICKVIEW) {
            setState(State.STILL_LIVEVIEW);
        }
    }

    private void setState(State state) {
        // Repeated events that resolve to the current state do no layout or fragment work.
        if (state == mState) {
            return;
        }

        boolean wasVideo = mState == State.VIDEO_LIVEVIEW || mState == State.VIDEO_RECORDING;
        boolean isVideo = state == State.VIDEO_LIVEVIEW || state == State.VIDEO_RECORDING;
        boolean viewfinderOverlay = state == State.STILL_LIVEVIEW || state == State.VIDEO_LIVEVIEW;

        // Rejects a target whose video-ness disagrees with the camera's capture mode. For example,
        // STILL_LIVEVIEW while in video mode is logged and mState is left unchanged. SUSPENDED is
        // exempt.
        if (state != State.SUSPENDED
            && ((getCameraSettings().isVideoMode() && !isVideo) || (!getCameraSettings().isVideoMode() && isVideo))) {
            timber.log.Timber.w("Invalid state " + state + " with capture mode " + getCameraSettings().getCaptureMode());
            return;
        }

        timber.log.Timber.i("Change capture state from " + mState + " to " + state);

        // Update constraints
        if (state != State.SUSPENDED) {
            if (state == State.VIDEO_RECORDING) {
                mVideoRecordingConstraintSet.applyTo(mContentLayout);
            } else if (isVideo) {
                mVideoConstraintSet.applyTo(mContentLayout);
            } else if (wasVideo) {
                mStillConstraintSet.applyTo(mContentLayout);
            }
        }

        // Update toolbar
        mCaptureToolbarView.setVisibility(state == State.VIDEO_RECORDING ? View.GONE : View.VISIBLE);

        // Update overlays
        CapturePickerFragment capturePicker = pickerFragment();
        if (capturePicker != null) {
            // Picker and magnifier overlays are allowed only in the two liveview states. Any open
            // picker is reset on every state change.
            boolean overlayAllowed = (state == State.STILL_LIVEVIEW || state == State.VIDEO_LIVEVIEW);
            capturePicker.setPickerOverlayAllowed(overlayAllowed);
            mMagnifier.setOverlayAllowed(overlayAllowed);
            capturePicker.resetCaptureParamsPicker();
        }
        setViewfinderIconsVisible(viewfinderOverlay);

        // Update viewfinder state fragment
        Fragment stateFragment = getStateFragment(state);
        if (stateFragment == null && mState != State.NONE) {
            // Remove viewfinder fragment
            getSupportFragmentManager().beginTransaction().remove(viewfinderFragment()).commit();
        } else if (stateFragment != null && mState == State.NONE) {
            // Add viewfinder fragment
            getSupportFragmentManager().beginTransaction().add(R.id.capture_viewfinder_fragment, stateFragment).commit();
        } else if (stateFragment != null) {
            // Replace viewfinder fragment
            getSupportFragmentManager().beginTransaction().replace(R.id.capture_viewfinder_fragment, stateFragment).commit();
        }

        // Runs the commits now so the new fragment is attached before mState changes and before
        // the next event arrives.
        getSupportFragmentManager().executePendingTransactions();
        mState = state;
    }

    private void setViewfinderIconsVisible(boolean visible) {
        // Does nothing when the layout has no right-bar fragment.
        RightBarFragment rightBarFragment = rightBarFragment();
        if (rightBarFragment == null) {
            return;
        }

        if (visible) {
            getSupportFragmentManager().beginTransaction().show(rightBarFragment).commit();
        } else {
            getSupportFragmentManager().beginTransaction().hide(rightBarFragment).commit();
        }
    }

    private CapturePickerFragment pickerFragment() {
        return (CapturePickerFragment) getSupportFragmentManager().findFragmentById(R.id.capture_picker_fragment);
    }

    private CaptureToolbarFragment toolbarFragment() {
        return (CaptureToolbarFragment) getSupportFragmentManager().findFragmentById(R.id.capture_toolbar_fragment);
    }

    private RightBarFragment rightBarFragment() {
        return (RightBarFragment) getSupportFragmentManager().findFragmentById(R.id.capture_right_bar_fragment);
    }

    private Fragment viewfinderFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.capture_viewfinder_fragment);
    }

    /**
     * Is the camera doing nothing and we can safely launch a new capture ?
     * <p>
     * We discard {@link StateService.State#MEDIA_REQUEST_QUEUE_BUSY} which is not blocking.
     */
    public static boolean isIdle(@NonNull Elements<StateService.State> states) {
        return states.isEmpty() || states.containsOnly(StateService.State.MEDIA_REQUEST_QUEUE_BUSY);
    }

    @Nullable
    private static Fragment getStateFragment(@NonNull State state) {
        switch (state) {
        case NONE:
            return null;
        case STILL_LIVEVIEW:
            return new StillLiveviewFragment();
        case SHUTTER:
            return new ShutterFragment();
        case QUICKVIEW:
            return new QuickviewFragment();
        case TIMELAPSE:
            return new TimelapseFragment();
        case VIDEO_LIVEVIEW:
            return new VideoLiveviewFragment();
        case VIDEO_RECORDING:
            return new VideoRecordingFragment();
        case SUSPENDED:
            return new SuspendFragment();
        }

        // The trailing return is needed because the compiler does not treat a switch statement
        // over an enum as exhaustive.
        return null;
    }

    @Override
    protected String getLogTag() {
        return "CaptureActivity";
    }

}
