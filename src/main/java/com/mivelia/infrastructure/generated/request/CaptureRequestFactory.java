package com.mivelia.infrastructure.generated.request;

import com.mivelia.camera.simulator.objects.SimulatorJpeg;
import com.mivelia.camera.simulator.protocol.datamodel.params.GetDigitalZoomParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetDigitalZoomParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetRoiParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetShootingEnabledParam;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static request builders. CppProxy owns a native handle released once through destroy().
 */
public abstract class CaptureRequestFactory {

    public static Request createDigitalZoomGetRequest() {
        return new JsonRequest("digital_zoom_get", new GetDigitalZoomParam(), null);
    }

    public static Request createDigitalZoomSetRequest(float zoomLevel) {
        SetDigitalZoomParam param = new SetDigitalZoomParam();
        param.param = String.valueOf(zoomLevel);
        return new JsonRequest("digital_zoom_set", param, null);
    }

    /** While shooting is disabled the camera refuses photos and recordings. */
    public static Request createShootingEnabledSetRequest(boolean isEnabled) {
        SetShootingEnabledParam param = new SetShootingEnabledParam();
        param.param = String.valueOf(isEnabled);
        return new JsonRequest("shooting_enabled_set", param, null);
    }

    /**
     * Takes a photo, or starts or stops a video or a timelapse, as the camera's mode and state
     * require when the request is sent.
     */
    public static Request createSoftShutterPressRequest() {
        return JsonRequest.softShutter();
    }

    /**
     * The region goes in pixels of the camera's picture, as {left, top, right, bottom}; a null
     * region goes as all 0, which clears it.
     */
    public static Request createTapToFocusRequest(Roi roi) {
        SetRoiParam param = new SetRoiParam();
        param.param = Arrays.toString(roi == null ? new int[4] : new int[]{
                Math.round((roi.x - roi.width / 2) * SimulatorJpeg.WIDTH), Math.round((roi.y - roi.height / 2) * SimulatorJpeg.HEIGHT),
                Math.round((roi.x + roi.width / 2) * SimulatorJpeg.WIDTH), Math.round((roi.y + roi.height / 2) * SimulatorJpeg.HEIGHT)});
        return new JsonRequest("roi_set", param, null);
    }

    private static final class CppProxy extends CaptureRequestFactory
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected, so every proxy refers to a real native object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet makes nativeDestroy run at most once across explicit, finalizer and
            // concurrent calls.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // Releases the native object if destroy() was never called.
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);


    }
}
