package com.mivelia.infrastructure.generated.request;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requests are built by static native methods. CppProxy holds a native handle that must be
 * released once.
 */
public abstract class CameraRequestFactory {

    public static native Request createCameraModeSetRequest(CameraMode cameraMode);

    public static native Request createCameraStatusGetRequest();

    public static native Request createFirmwareFlashRequest();

    public static native Request createGpsDataSetRequest(GpsData data);

    public static native Request createIdleRequest();

    public static native Request createWifiKeepAliveRequest();

    public static native Request createWifiStartRequest(WifiMode mode,
                                                        String ssid,
                                                        String password,
                                                        String netmask,
                                                        String gateway);

    public static native Request createWifiStopRequest();

    public static native Request createWifiSwitchRequest();

    public static native Request createWifiTokenRequest(String token);

    private static final class CppProxy extends CameraRequestFactory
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
            // getAndSet lets only the first caller reach nativeDestroy, whether destroy() runs
            // explicitly, from finalize(), or on two threads at once.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // Releases the native object if destroy() was never called. After an explicit
            // destroy() this call does nothing.
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);


    }
}
