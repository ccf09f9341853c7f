/*
 * Builds camera control requests, each a new JsonRequest made from a command name, an optional
 * parameter object and a third argument that is non-null only for the status query. The static
 * builders read and write no shared fields, so they can be called in any order. Where parameters
 * are needed, a small param object is filled in, for example a lowercased Wi-Fi mode or NMEA
 * sentences from NmeaUtils. The nested CppProxy wraps a nonzero native handle and frees it at most
 * once, whether destroy() is called directly or from finalize().
 */
package com.mivelia.infrastructure.generated.request;

import com.mivelia.camera.simulator.protocol.datamodel.params.SetGpsDataParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.CameraModeParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.StartWifiParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.StopWifiParam;
import com.mivelia.camera.simulator.protocol.utils.NmeaUtils;
import com.mivelia.camera.simulator.protocol.datamodel.params.WifiTokenParam;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Requests are built by static methods. CppProxy holds a native handle that must be released
 * once.
 */
public abstract class CameraRequestFactory {

    /**
     * VIEW is the camera's photo mode, which shows the live view; in ALBUM the camera only
     * answers commands (its "cli" mode).
     */
    public static Request createCameraModeSetRequest(CameraMode cameraMode) {
        CameraModeParam param = new CameraModeParam();
        // Only VIEW maps to "photo"; ALBUM, and also a null mode because the comparison is then
        // false, map to "cli".
        param.param = cameraMode == CameraMode.VIEW ? "photo" : "cli";
        return new JsonRequest("camera_mode_set", param, null);
    }

    /** Answered, then followed by the camera status notification that ends it. */
    public static Request createCameraStatusGetRequest() {
        return new JsonRequest("dxo_camera_status_get", null, "dxo_camera_status");
    }

    public static Request createFirmwareFlashRequest() {
        return new JsonRequest("dxo_firmware_burn", null, null);
    }

    /** The position goes as the NMEA sentences a GPS receiver gives. */
    public static Request createGpsDataSetRequest(GpsData data) {
        SetGpsDataParam param = new SetGpsDataParam();
        param.param = NmeaUtils.toCamera(data);
        return new JsonRequest("gps_data_set", param, null);
    }

    public static Request createIdleRequest() {
        return new JsonRequest("dxo_idle", null, null);
    }

    public static Request createWifiKeepAliveRequest() {
        return new JsonRequest("dxo_wifi_keep_alive", null, null);
    }

    public static Request createWifiStartRequest(WifiMode mode,
                                                 String ssid,
                                                 String password,
                                                 String wifiToken,
                                                 String countryCode) {
        StartWifiParam param = new StartWifiParam();
        param.mode = mode.name().toLowerCase(Locale.US);
        param.ssid = ssid;
        param.passphrase = password;
        param.wifi_token = wifiToken;
        param.country = countryCode;
        return new JsonRequest("dxo_wifi_start", param, null);
    }

    public static Request createWifiStopRequest() {
        // Unlike the other parameterless requests, this one sends an empty StopWifiParam object
        // instead of null.
        return new JsonRequest("dxo_wifi_stop", new StopWifiParam(), null);
    }

    /** Stops the wired link, so that the camera goes on over Wi-Fi. */
    public static Request createWifiSwitchRequest() {
        return new JsonRequest("dxo_wifi_switch", null, null);
    }

    public static Request createWifiTokenRequest(String token) {
        WifiTokenParam param = new WifiTokenParam();
        param.wifi_token = token;
        return new JsonRequest("dxo_wifi_token", param, null);
    }

    private static final class CppProxy extends CameraRequestFactory
    {
        /**
         * Native handle owned by this proxy; the constructor rejects zero.
         */
        private final long nativeRef;
        /**
         * Set on the first destroy() so that nativeDestroy runs at most once, even with concurrent
         * callers.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet swaps in true and returns the old value in one atomic step, so only the
            // caller that sees false releases the handle; every later call, including the one from
            // finalize(), does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        @Override
        protected void finalize() throws Throwable
        {
            // Frees the handle if destroy() was never called explicitly; the atomic flag prevents
            // a second release.
            destroy();
            super.finalize();
        }

        private native void nativeDestroy(long nativeRef);


    }
}
