package com.mivelia.infrastructure.generated.request;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static request builders. CppProxy owns a native handle released once through destroy().
 */
public abstract class CaptureRequestFactory {

    /** The camera protocol names no method for these: they end in INVALID_REQUEST unsent. */
    public static Request createDigitalZoomGetRequest() {
        return new JsonRequest(null, null, null);
    }

    public static Request createDigitalZoomSetRequest(float zoomLevel) {
        return new JsonRequest(null, null, null);
    }

    public static Request createShootingEnabledSetRequest(boolean isEnabled) {
        return new JsonRequest(null, null, null);
    }

    /**
     * Takes a photo, or starts or stops a video or a timelapse, as the camera's mode and state
     * require when the request is sent.
     */
    public static Request createSoftShutterPressRequest() {
        return JsonRequest.softShutter();
    }

    public static Request createTapToFocusRequest(Roi roi) {
        return new JsonRequest(null, null, null);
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
