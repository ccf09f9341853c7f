/*
 * Robolectric tests of the Wi-Fi connection flow. From the capture screen's settings, the app
 * opens WifiConnectionActivity, which drives WifiConnectionService through its states until a
 * WifiEndpoint links to the camera's Wi-Fi run by AppHost. A decoder registered before each test
 * records in decoded every H.264 access unit the live view feeds it, and the tests poll that list
 * under its lock. Other tests cover a refused token with retry, a cancel while joining, endpoint
 * disconnects racing the network or the socket, and looping animations stopping when screens
 * close. The static helpers are shared with WifiWelcomeScreenTest.
 */
package com.mivelia.one.presentation.wifi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionMode;
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.communication.WifiBandwidthEvent;
import com.mivelia.infrastructure.communication.endpoints.WifiEndpoint;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.app.wifi.connection.WifiConnectionService;
import com.mivelia.one.app.wifi.indicator.WifiIndicatorLayout;
import com.mivelia.one.presentation.capture.CaptureActivity;
import com.mivelia.one.presentation.capture.viewfinderoverlay.MagnifierView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNativeAnimatedVectorDrawable;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi connection's jobs, from the capture settings' Wi-Fi button to the camera's Wi-Fi stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.class, AppHost.Surface.class, AppHost.Wifi.class, AppHost.Connectivity.class, AppHost.WifiNetwork.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiConnectionTest {

    /** Keeps the bandwidths that the Wi-Fi link's keep-alives give. */
    public static class Bandwidths {
        /**
         * Added to by EventBus and polled by runUntil; only the first value is checked.
         */
        final List<Float> bytesPerSecond = new ArrayList<>();

        @Subscribe
        public void onEvent(WifiBandwidthEvent event) {
            // One entry per WifiBandwidthEvent posted while this object is registered.
            bytesPerSecond.add(event.getBytesPerSecond());
        }
    }

    /** Access units that reached the platform's H.264 decoder whole: AUD, SPS, PPS, then an IDR slice. */
    private final List<byte[]> decoded = new ArrayList<>();

    /** The device has an H.264 decoder, Robolectric's, which takes what it is given. */
    @Before
    public void giveTheDeviceAnH264Decoder() {
        // Advertises an AVC codec for 1920 × 1080 with no profile levels or color formats listed,
        // so the app's codec lookup finds an H.264 decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build()).build());
        // Input and output buffers of 1 << 20 = 1,048,576 bytes each. Every input buffer the app
        // queues is copied whole into decoded, and each access to the list synchronizes on it.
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
        // Only the first unit is checked: it must open the stream with a complete set of NAL
        // units.
        byte[] unit = decoded.get(0);
        // Start codes and NAL unit types: 9 access unit delimiter, 7 SPS, 8 PPS, 5 IDR slice.
        List<Integer> types = new ArrayList<>();
        // Looks for the 4-byte start code 00 00 00 01 and takes the NAL type from the low five
        // bits of the next byte, so 0x67 & 0x1F = 7 is an SPS. Bounding i + 4 below the length
        // keeps that byte in range.
        for (int i = 0; i + 4 < unit.length; i++) {
            if (unit[i] == 0 && unit[i + 1] == 0 && unit[i + 2] == 0 && unit[i + 3] == 1) types.add(unit[i + 4] & 0x1F);
        }
        assertEquals(Arrays.asList(9, 7, 8, 5), types);

        Bandwidths bandwidths = new Bandwidths();
        EventBus.getDefault().register(bandwidths);
        // The activity's root is a WifiIndicatorLayout; runUntil waits until it shows its
        // indicator and at least one bandwidth has been posted.
        WifiIndicatorLayout indicator = capture.findViewById(R.id.capture_activity_root_view);
        AppHost.runUntil(() -> indicator.getShowIndicator() && !bandwidths.bytesPerSecond.isEmpty());
        assertTrue(bandwidths.bytesPerSecond.get(0) > 0);
        AppStartTest.save(capture, "wifi_capture");

        Map<String, SimulatorMedias.SimulatorMediaFile> files = AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles();
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        // Polled until the shutter press has left exactly one file in the simulator.
        AppHost.runUntil(() -> files.size() == 1);
    }

    @Test
    public void aTokenTheCameraWasNotStartedWithIsRefusedAndRetryTriesAgain() throws Exception {
        Activity wifi = toManualJoin();
        // Replaces the stored token with one the camera refuses, so after the manual join the
        // endpoint connection ends in RECOVERABLE_ERROR.
        AppSettings.setWifiLastToken(wifi, "a token the camera was not started with");
        join(AppSettings.getWifiLastSsid(wifi));
        AppHost.runUntil(() -> service().getState() == WifiConnectionService.State.RECOVERABLE_ERROR);
        // Lets the activity show the error state before its texts and retry button are checked.
        shadowOf(getMainLooper()).idle();
        assertShows(wifi, R.string.wifi_connection_title_retry, wifi.getString(R.string.wifi_connection_message_retry));
        assertTrue(wifi.findViewById(R.id.wifi_connection_retry_button).isShown());
        AppStartTest.save(wifi, "wifi_refused");

        // Retry starts over (IDLE, then WIFI_START): the camera refuses the token again.
        List<WifiConnectionService.State> states = new ArrayList<>();
        // Registered before the click, so the first state broadcast, IDLE, is caught; each
        // broadcast carries its state as a Serializable extra, and they are kept in order.
        LocalBroadcastManager.getInstance(wifi).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                states.add((WifiConnectionService.State) intent.getSerializableExtra("EXTRA_WIFI_CONNECTION_STATE"));
            }
        }, new IntentFilter("EVENT_WIFI_CONNECTION_STATE_CHANGE"));
        wifi.findViewById(R.id.wifi_connection_retry_button).performClick();
        AppHost.runUntil(() -> states.contains(WifiConnectionService.State.RECOVERABLE_ERROR));
        assertEquals(Arrays.asList(WifiConnectionService.State.IDLE, WifiConnectionService.State.WIFI_START, WifiConnectionService.State.AUTO_SSID_CONNECTION,
                WifiConnectionService.State.ENDPOINT_CONNECTION, WifiConnectionService.State.RECOVERABLE_ERROR), states);
    }

    @Test
    public void cancelWhileJoiningStopsTheCameraWifiAndGoesBackToCapture() throws Exception {
        Activity wifi = toManualJoin();
        String ssid = AppSettings.getWifiLastSsid(wifi);
        // The join screen names the remembered SSID, offers cancel but not retry, and the camera's
        // Wi-Fi has been started, since it holds a token.
        assertShows(wifi, R.string.wifi_connection_title_new_ssid, wifi.getString(R.string.wifi_connection_message_new_ssid, ssid));
        assertTrue(wifi.findViewById(R.id.wifi_connection_cancel_button).isShown());
        assertFalse(wifi.findViewById(R.id.wifi_connection_retry_button).isShown());
        AppStartTest.save(wifi, "wifi_join");
        SimulatorService simulator = AppHost.service(SimulatorService.class);
        assertNotNull(simulator.getWifiToken());

        // Cancel returns to capture; the camera's Wi-Fi is stopped afterwards, which shows as its
        // token going back to null, and the connection mode is USB.
        wifi.findViewById(R.id.wifi_connection_cancel_button).performClick();
        assertTrue(AppHost.follow(wifi) instanceof CaptureActivity);
        AppHost.runUntil(() -> simulator.getWifiToken() == null);
        assertEquals(DeviceConnectionMode.USB, AppHost.service(CommunicationService.class).getMode());
    }

    @Test
    public void theLiveViewGoesOnOnceTheMagnifierHides() throws Exception {
        CaptureActivity capture = (CaptureActivity) toWifi();
        // Waits for the first decoded unit, so the live view is running before the magnifier
        // shows.
        awaitDecoded();

        // The manual focus shows the magnifier; a second after it ends, the magnifier hides and its
        // surface goes, while the viewfinder's stays.
        MagnifierView magnifier = capture.findViewById(R.id.capture_viewfinder_magnifier);
        // A manual focus that starts and then ends.
        capture.onFocusTrackingStateChange(true);
        capture.onFocusTrackingStateChange(false);
        AppHost.runUntil(() -> magnifier.getVisibility() == View.GONE);
        // After a further second the list is cleared, so a new unit proves the live view still
        // feeds the decoder once the magnifier's surface is gone.
        AppHost.runFor(1000);
        synchronized (decoded) {
            decoded.clear();
        }
        awaitDecoded();
    }

    @Test
    public void anEndpointDisconnectedBeforeTheWifiNetworkComesNoLongerRequestsIt() {
        Context context = RuntimeEnvironment.getApplication();
        WifiEndpoint endpoint = new WifiEndpoint("token");
        // No looper idle runs between connect and disconnect, so the Wi-Fi network never arrives
        // first. The disconnect alone must remove the network callback registered with
        // ConnectivityManager.
        endpoint.connect(context, null);
        endpoint.disconnect(DeviceDisconnectionReason.MANUALLY_CLOSED);
        assertTrue(shadowOf(context.getSystemService(ConnectivityManager.class)).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void aDisconnectWhileTheSocketConnectsClosesTheSocketOnceConnected() throws Exception {
        AppHost.startWifiCamera();
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port and the backlog is 1; the port preference then
        // points the endpoint at this loopback socket.
        try (ServerSocket camera = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("wifi_camera_port", camera.getLocalPort()).commit();
            WifiEndpoint endpoint = new WifiEndpoint("token");
            endpoint.connect(context, null);
            // The Wi-Fi network comes and the endpoint's thread connects; the user leaves meanwhile.
            shadowOf(getMainLooper()).idle();
            // accept waits at most 5 s for the endpoint's socket, and otherwise throws
            // SocketTimeoutException, which fails the test.
            camera.setSoTimeout(5000);
            Socket link = camera.accept();
            endpoint.disconnect(DeviceDisconnectionReason.MANUALLY_CLOSED);
            // With a 5 ms read timeout each poll returns quickly. A timeout means the link is
            // still open; end of stream (-1) or an IOException means the endpoint has closed it.
            link.setSoTimeout(5);
            AppHost.runUntil(() -> {
                try {
                    return link.getInputStream().read() == -1;
                } catch (SocketTimeoutException e) {
                    return false;
                } catch (IOException e) {
                    return true;
                }
            });
        }
    }

    private void awaitDecoded() {
        // Polls under the list's lock until at least one access unit has been decoded; callers
        // clear the list first to wait for a fresh one.
        AppHost.runUntil(() -> {
            synchronized (decoded) {
                return !decoded.isEmpty();
            }
        });
    }

    @Test
    public void theConnectingAnimationStopsLoopingWhenTheScreenIsClosed() throws Exception {
        Activity wifi = toManualJoin();
        // Shown while the camera started its Wi-Fi, then replaced by the join picture.
        Lazy<AnimatedVectorDrawableCompat> drawable = ReflectionHelpers.getField(wifi, "connectionAnimatedDrawable$delegate");
        // isInitialized shows the lazily created drawable was already built before the join screen
        // came up.
        assertTrue(drawable.isInitialized());
        assertTrue(restartsAfterItsEnd(drawable.getValue()));

        wifi.findViewById(R.id.wifi_connection_cancel_button).performClick();
        assertTrue(AppHost.follow(wifi) instanceof CaptureActivity);
        // After the activity is paused, stopped and destroyed through its controller, ending the
        // animation must no longer start it again.
        AppHost.controller(wifi).pause().stop().destroy();
        assertFalse(restartsAfterItsEnd(drawable.getValue()));
    }

    /**
     * Ends the animation as the drawable does at the end of a run, which Robolectric's drawable does
     * not play: it stops and its end callbacks are called. Returns whether it is started again within
     * a second.
     */
    public static boolean restartsAfterItsEnd(AnimatedVectorDrawableCompat animation) {
        animation.stop();
        Drawable platform = ReflectionHelpers.getField(animation, "mDelegateDrawable");
        List<Animatable2.AnimationCallback> callbacks = ReflectionHelpers.getField(platform, "mAnimationCallbacks");
        // Iterates over a copy, since a callback may add or remove callbacks while the loop runs,
        // which would otherwise throw ConcurrentModificationException.
        for (Animatable2.AnimationCallback callback : new ArrayList<>(callbacks)) {
            callback.onAnimationEnd(platform);
        }
        // Advancing the clock a second runs a restart posted with a delay before the shadow is
        // asked whether a start was initiated.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ((ShadowNativeAnimatedVectorDrawable) Shadow.extract(platform)).isStartInitiated();
    }

    /** Starts the app on the simulator and goes to Wi-Fi from the capture settings' button. */
    public static Activity toWifi() throws Exception {
        Activity wifi = openWifiScreen();
        // The connecting screen is saved before following; the Wi-Fi activity must then start
        // CaptureActivity with the service in WIFI mode.
        AppStartTest.save(wifi, "wifi_connecting");

        Activity connected = AppHost.follow(wifi);
        assertTrue(connected instanceof CaptureActivity);
        assertEquals(DeviceConnectionMode.WIFI, AppHost.service(CommunicationService.class).getMode());
        return connected;
    }

    /** With the phone's Wi-Fi off, the Wi-Fi screen asks the user to join the camera's network. */
    private static Activity toManualJoin() throws Exception {
        // With Wi-Fi off, the service cannot join the camera's network itself and waits in
        // MANUAL_SSID_CONNECTION, which runUntil polls for.
        RuntimeEnvironment.getApplication().getSystemService(WifiManager.class).setWifiEnabled(false);
        Activity wifi = openWifiScreen();
        AppHost.runUntil(() -> service().getState() == WifiConnectionService.State.MANUAL_SSID_CONNECTION);
        shadowOf(getMainLooper()).idle();
        return wifi;
    }

    /** The user turns Wi-Fi on and joins the network in the phone's settings. */
    private static void join(String ssid) {
        WifiManager wifiManager = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        wifiManager.setWifiEnabled(true);
        WifiConfiguration network = new WifiConfiguration();
        // WifiConfiguration expects a plain SSID in double quotes.
        network.SSID = "\"" + ssid + "\"";
        // addNetwork returns the new network's id; enableNetwork with true disables the other
        // networks, and reconnect joins the enabled one.
        wifiManager.enableNetwork(wifiManager.addNetwork(network), true);
        wifiManager.reconnect();
    }

    private static Activity openWifiScreen() throws Exception {
        // Location is granted and the app started before the camera's Wi-Fi runs. The settings
        // button and then the outdoor connection button lead to the Wi-Fi screen.
        AppHost.grantLocation();
        Activity capture = AppStartTest.start();
        AppHost.startWifiCamera();
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity settings = AppHost.follow(capture);
        settings.findViewById(R.id.wifi_parameters_outdoor_connection_button).performClick();
        Activity wifi = AppHost.follow(settings);
        assertTrue(wifi instanceof WifiConnectionActivity);
        return wifi;
    }

    private static WifiConnectionService service() {
        return AppHost.service(WifiConnectionService.class);
    }

    private static void assertShows(Activity wifi, int title, String message) {
        // Compares the title by resource and the message as a full string, so callers pass a
        // message already formatted with any arguments.
        assertEquals(wifi.getString(title), ((TextView) wifi.findViewById(R.id.wifi_connection_title)).getText().toString());
        assertEquals(message, ((TextView) wifi.findViewById(R.id.wifi_connection_message)).getText().toString());
    }
}
