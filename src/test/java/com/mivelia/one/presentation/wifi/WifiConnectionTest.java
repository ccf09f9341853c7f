package com.mivelia.one.presentation.wifi;

import android.app.Activity;
import android.widget.TextView;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionMode;
import com.mivelia.infrastructure.communication.WifiBandwidthEvent;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.WifiHost;
import com.mivelia.one.app.wifi.indicator.WifiIndicatorLayout;
import com.mivelia.one.presentation.capture.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Wi-Fi connection's jobs, from the capture settings' Wi-Fi button to the camera's Wi-Fi stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.class, WifiHost.Wifi.class, WifiHost.Connectivity.class, WifiHost.Net.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiConnectionTest {

    /** Keeps the bandwidths that the Wi-Fi link's keep-alives give. */
    public static class Bandwidths {
        final List<Float> bytesPerSecond = new ArrayList<>();

        @Subscribe
        public void onEvent(WifiBandwidthEvent event) {
            bytesPerSecond.add(event.getBytesPerSecond());
        }
    }

    @Test
    public void settingsWifiButtonConnectsOverWifiWithLiveViewAndPhotos() throws Exception {
        Activity capture = toWifi();
        Bandwidths bandwidths = new Bandwidths();
        EventBus.getDefault().register(bandwidths);
        WifiIndicatorLayout indicator = capture.findViewById(R.id.capture_activity_root_view);
        AppHost.runUntil(() -> indicator.getShowIndicator() && !bandwidths.bytesPerSecond.isEmpty());
        assertTrue(bandwidths.bytesPerSecond.get(0) > 0);
        AppStartTest.save(capture, "wifi_capture");

        Map<String, SimulatorMedias.SimulatorMediaFile> files = AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles();
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> files.size() == 1);
    }

    /** Starts the app on the simulator and goes to Wi-Fi from the capture settings' button. */
    public static Activity toWifi() throws Exception {
        WifiHost.grantLocation();
        Activity capture = AppStartTest.start();
        WifiHost.start(AppHost.service(SimulatorService.class));
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity settings = AppHost.follow(capture);
        settings.findViewById(R.id.wifi_parameters_outdoor_connection_button).performClick();
        Activity wifi = AppHost.follow(settings);
        assertTrue(wifi instanceof WifiConnectionActivity);
        AppStartTest.save(wifi, "wifi_connecting");

        Activity connected = AppHost.follow(wifi);
        assertTrue(connected instanceof CaptureActivity);
        assertEquals(DeviceConnectionMode.WIFI, AppHost.service(CommunicationService.class).getMode());
        return connected;
    }
}
