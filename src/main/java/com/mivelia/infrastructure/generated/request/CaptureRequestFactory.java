package com.mivelia.infrastructure.generated.request;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static native request builders. CppProxy owns a native handle released once through destroy().
 */
public abstract class CaptureRequestFactory {

    public static native Request createDigitalZoomGetRequest();

    public static native Request createDigitalZoomSetRequest(float zoomLevel);

    public static native Request createShootingEnabledSetRequest(boolean isEnabled);

    public static native Request createSoftShutterPressRequest();

    public static native Request createTapToFocusRequest(Roi roi);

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
