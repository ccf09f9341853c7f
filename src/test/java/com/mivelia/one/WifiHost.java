package com.mivelia.one;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.wifi.WifiCamera;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's Wi-Fi and network services under Robolectric for a camera's Wi-Fi on this
 * machine: joining a network makes it the one connected and broadcasts the network state with its
 * SSID, a scan broadcasts its results, a requested network becomes available, and the app's UDP
 * socket bound to it is where the camera sends its live view. Use with
 * {@code @Config(shadows = {AppHost.class, WifiHost.Wifi.class, WifiHost.Connectivity.class, WifiHost.Net.class})}.
 */
public class WifiHost {

    private static WifiCamera camera;

    /** The user lets the app see Wi-Fi networks (location), as it asks before its first screen. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Starts the camera's Wi-Fi behind the simulator and points the app's camera address at it. */
    public static WifiCamera start(SimulatorService simulator) throws IOException {
        if (camera != null) camera.close();
        camera = new WifiCamera(simulator);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("wifi_camera_host", "127.0.0.1").putInt("wifi_camera_port", camera.getPort()).commit();
        return camera;
    }

    @Implements(WifiManager.class)
    public static class Wifi extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean reconnect() {
            WifiConfiguration joined = getWifiConfiguration(getLastEnabledNetwork().first);
            String ssid = joined.SSID.substring(1, joined.SSID.length() - 1);
            WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setNetworkId(joined.networkId).build();
            setConnectionInfo(info);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
            return true;
        }

        @Implementation
        @Override
        protected boolean startScan() {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return true;
        }
    }

    @Implements(ConnectivityManager.class)
    public static class Connectivity extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            new Handler(Looper.getMainLooper()).post(() -> callback.onAvailable(ShadowNetwork.newInstance(1)));
        }
    }

    @Implements(Network.class)
    public static class Net extends ShadowNetwork {
        @Implementation
        @Override
        protected void bindSocket(DatagramSocket socket) {
            super.bindSocket(socket);
            camera.sendLiveViewTo(socket.getLocalPort());
        }
    }
}
