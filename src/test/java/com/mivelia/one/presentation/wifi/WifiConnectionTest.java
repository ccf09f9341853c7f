package com.mivelia.one.presentation.wifi;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionMode;
import com.mivelia.infrastructure.communication.WifiBandwidthEvent;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.app.wifi.indicator.WifiIndicatorLayout;
import com.mivelia.one.presentation.capture.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Wi-Fi connection's jobs, from the capture settings' Wi-Fi button to the camera's Wi-Fi stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.class, AppHost.Surface.class, AppHost.Wifi.class, AppHost.Connectivity.class, AppHost.WifiNetwork.class})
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

    /** Access units that reached the platform's H.264 decoder whole: AUD, SPS, PPS, then an IDR slice. */
    private final List<byte[]> decoded = new ArrayList<>();

    /** The device has an H.264 decoder, Robolectric's, which takes what it is given. */
    @Before
    public void giveTheDeviceAnH264Decoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build()).build());
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            synchronized (decoded) {
                decoded.add(unit);
            }
        }));
    }

    @Test
    public void settingsWifiButtonConnectsOverWifiWithLiveViewAndPhotos() throws Exception {
        Activity capture = toWifi();
        AppHost.runUntil(() -> {
            synchronized (decoded) {
                return !decoded.isEmpty();
            }
        });
        byte[] unit = decoded.get(0);
        // Start codes and NAL unit types: 9 access unit delimiter, 7 SPS, 8 PPS, 5 IDR slice.
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i + 4 < unit.length; i++) {
            if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 0 && unit[i + 3] == 1) types.add(unit[i + 4] & 0x1F);
        }
        assertEquals(Arrays.asList(9, 7, 8, 5), types);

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
        AppHost.grantLocation();
        Activity capture = AppStartTest.start();
        AppHost.startWifiCamera(AppHost.service(SimulatorService.class));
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
