/*
 * Bound Android service that owns the viewfinder. It picks a stream decoder helper from the device
 * connection mode reported on the event bus, and relays the main and magnifier surface views to
 * whichever helper is current. Clients reach the service through the binder's getService and then
 * set or clear views. The service keeps those views, so a helper built later still receives them.
 * Camera orientation, read from the bound camera service when a view is set and from orientation
 * events afterwards, is applied to the views as a rotation of 0 or 180 degrees.
 */
package com.mivelia.infrastructure.stream;

import timber.log.Timber;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.communication.DeviceConnectionMode;
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent;
import com.mivelia.infrastructure.utils.ServiceConnector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViewfinderService extends Service {

    private final IBinder mBinder = new ViewfinderBinder();
    private final ServiceConnector<CameraService> mCameraServiceConnector
            = new ServiceConnector<>(CameraService.class);

    /**
     * Current decoder; null while the mode is anything other than WIFI or USB.
     */
    private ViewfinderBase mViewfinderHelper = null;
    private FrameSurfaceView mSurfaceView = null;
    private FrameSurfaceView mMagnifierView = null;

    /**
     * Starts at NONE, so a first NONE event changes nothing, while the first WIFI or USB event
     * builds a helper.
     */
    private DeviceConnectionMode mConnectionMode = DeviceConnectionMode.NONE;

    private class ViewfinderBinder extends Binder implements ServiceConnector.Binder<ViewfinderService> {

        @Override
        public ViewfinderService getService() {
            return ViewfinderService.this;
        }
    }

    @Override
    public void onCreate() {
        Timber.d("Creating %s", ViewfinderService.class.getSimpleName());
        super.onCreate();
        mCameraServiceConnector.bind(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        Timber.d("Destroying %s", ViewfinderService.class.getSimpleName());
        // Detaches the main view from the helper and destroys the helper, which may never have
        // had a view, before the bus and the camera service are released.
        setSurfaceView(null);
        // Clearing the main view goes through setSurfaceView so the helper is told before it is
        // destroyed; the magnifier view is left set.
        if (mViewfinderHelper != null) {
            mViewfinderHelper.destroy();
            mViewfinderHelper = null;
        }
        EventBus.getDefault().unregister(this);
        mCameraServiceConnector.unbind();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Sticky delivery hands the last posted connection state to this service as soon as onCreate
     * registers it, so a service started after the device connected still builds the right helper.
     */
    @Subscribe(sticky = true)
    public void onEvent(DeviceConnectionStateEvent event) {
        final DeviceConnectionMode mode = event.getConnectionMode();

        // Repeated events for the same mode keep the existing helper and its views untouched.
        if (mConnectionMode == mode) {
            return;
        }
        Timber.i("Setting viewfinder mode to %s", mode);
        // The old helper is destroyed before the new one is created, so two decoders never run
        // side by side.
        if (mViewfinderHelper != null) {
            mViewfinderHelper.destroy();
            mViewfinderHelper = null;
        }
        // WIFI selects the H264 decoder and USB the MJPG decoder; any other mode leaves no helper,
        // and nothing is drawn.
        switch (mode) {
            case WIFI:
                mViewfinderHelper = new ViewfinderH264(this);
                break;
            case USB:
                mViewfinderHelper = new ViewfinderMJPG(this);
                break;
            default:
                break;
        }
        if (mViewfinderHelper != null) {
            mViewfinderHelper.create();
            // Notify the helper of the registered listeners.
            mViewfinderHelper.setSurfaceView(mSurfaceView);
            mViewfinderHelper.setMagnifierView(mMagnifierView);
        }
        // The mode is recorded only after the helper has been rebuilt and given both views.
        mConnectionMode = mode;
    }

    @Subscribe
    public void onEvent(CameraService.CameraOrientationEvent event) {
        // Upside-down maps to 180 degrees, otherwise 0, the same mapping the setters use.
        final float rotation = event.isUpsideDown() ? 180.f : 0.f;
        FrameSurfaceView surfaceView = mSurfaceView;
        if (surfaceView != null) {
            surfaceView.setRotation(rotation);
        }
        surfaceView = mMagnifierView;
        if (surfaceView != null) {
            surfaceView.setRotation(rotation);
        }
    }

    public FrameSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /**
     * Setting the same instance again returns early, without logging or notifying the helper. If
     * the camera service is not bound yet, the rotation stays as it is until the next orientation
     * event.
     */
    public void setSurfaceView(ViewfinderSurfaceView surfaceView) {
        if (mSurfaceView == surfaceView) {
            return;
        }
        if (surfaceView != null) {
            Timber.d("Setting surface view");
            final CameraService cameraService = mCameraServiceConnector.getService();
            if (cameraService != null) {
                surfaceView.setRotation(cameraService.isCameraUpsideDown() ? 180.f : 0.f);
            }
        } else {
            Timber.d("Un-setting surface view");
        }
        if (mViewfinderHelper != null) {
            mViewfinderHelper.setSurfaceView(surfaceView);
        }
        // Stored even when no helper exists, so a helper created later in onEvent picks this view
        // up.
        mSurfaceView = surfaceView;
    }

    public FrameSurfaceView getMagnifierView() {
        return mMagnifierView;
    }

    /**
     * Mirrors setSurfaceView for the magnifier view, with the same early return and rotation rule.
     */
    public void setMagnifierView(FrameSurfaceView surfaceView) {
        if (mMagnifierView == surfaceView) {
            return;
        }
        if (surfaceView != null) {
            Timber.d("Setting surface view");
            final CameraService cameraService = mCameraServiceConnector.getService();
            if (cameraService != null) {
                surfaceView.setRotation(cameraService.isCameraUpsideDown() ? 180.f : 0.f);
            }
        } else {
            Timber.d("Un-setting surface view");
        }
        if (mViewfinderHelper != null) {
            mViewfinderHelper.setMagnifierView(surfaceView);
        }
        mMagnifierView = surfaceView;
    }
}
