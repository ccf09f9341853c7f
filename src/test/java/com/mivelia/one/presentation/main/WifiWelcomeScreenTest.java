/*
 * Robolectric tests of MainActivity's screens when the last connection was over Wi-Fi, with
 * AppHost shadowing the Wi-Fi, connectivity, network and surface services. The tests reach these
 * screens in two ways. They either write the last Wi-Fi connection and SSID into AppSettings
 * before launch, so MainActivity picks the Wi-Fi welcome screen, or they close the camera's Wi-Fi
 * while capturing to reach the SSID-changed screen. They read the welcome fragment from the
 * fragment manager and check its texts and buttons. For the scanning animation,
 * WifiConnectionTest's helper checks that it stops restarting once the activity is destroyed.
 */
package com.mivelia.one.presentation.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.app.wifi.connection.WifiConnectionService;
import com.mivelia.one.presentation.main.welcomescreen.WifiWelcomeScreenFragment;
import com.mivelia.one.presentation.wifi.WifiConnectionActivity;
import com.mivelia.one.presentation.wifi.WifiConnectionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's screens after a Wi-Fi connection: the Wi-Fi welcome screen and the SSID-changed screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.class, AppHost.Surface.class, AppHost.Wifi.class, AppHost.Connectivity.class, AppHost.WifiNetwork.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WifiWelcomeScreenTest {

    @Test
    public void afterAWifiConnectionTheWelcomeScreenScansForTheCameraAndOpensTheWifiFlow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String ssid = "camera-000.example";
        // Remembering a Wi-Fi connection to this SSID is what leads MainActivity to the Wi-Fi
        // welcome screen asserted below.
        AppSettings.setWifiLastConnection(context, true);
        AppSettings.setWifiLastSsid(context, ssid);
        AppHost.grantLocation();
        AppHost.startWifiCamera();
        Activity main = AppStartTest.launch("wifi");
        shadowOf(getMainLooper()).idle();
        assertTrue(welcome(main) instanceof WifiWelcomeScreenFragment);
        assertEquals(main.getString(R.string.welcome_connect_title), text(main, R.id.wifi_welcome_connect_title));
        Button scan = main.findViewById(R.id.wifi_welcome_scan_button);
        assertTrue(scan.isEnabled());
        AppStartTest.save(main, "wifi_welcome");

        // The camera's network is in range.
        shadowOf(context.getSystemService(WifiManager.class)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50, 2412)));
        scan.performClick();
        Activity wifi = AppHost.follow(main);
        assertTrue(wifi instanceof WifiConnectionActivity);
        // The phone joins the camera's network; the camera's Wi-Fi, never started, takes no token.
        AppHost.runUntil(() -> AppHost.service(WifiConnectionService.class).getState() == WifiConnectionService.State.RECOVERABLE_ERROR);
        // WifiManager reports an SSID wrapped in double quotes, so the expected value adds them.
        assertEquals("\"" + ssid + "\"", context.getSystemService(WifiManager.class).getConnectionInfo().getSSID());
    }

    @Test
    public void losingTheCameraNetworkShowsTheSsidChangedScreen() throws Exception {
        // Called by hand, since WifiConnectionTest's @Before method runs only for that class.
        new WifiConnectionTest().giveTheDeviceAnH264Decoder();
        Activity capture = WifiConnectionTest.toWifi();
        // Only the camera's Wi-Fi is there to connect to: the simulator is not chosen any more.
        PreferenceManager.getDefaultSharedPreferences(capture).edit().putBoolean("use_camera_simulator", false).commit();
        AppHost.skipStarted(capture);

        // Closing the camera's Wi-Fi makes capture start MainActivity on the SSID-changed screen.
        AppHost.wifiCamera().close();
        Activity main = AppHost.follow(capture);
        shadowOf(getMainLooper()).idle();
        assertTrue(welcome(main) instanceof WifiSsidChangedScreenFragment);
        assertEquals(main.getString(R.string.wifi_ssid_changed_title), text(main, R.id.wifi_title_changed));
        // The message is formatted with the SSID remembered in AppSettings.
        assertEquals(main.getString(R.string.wifi_ssid_changed_message, AppSettings.getWifiLastSsid(main)), text(main, R.id.wifi_message_changed));
        Button retry = main.findViewById(R.id.wifi_retry_button_changed);
        // The retry button starts disabled, with a count of 20 at the end of its label.
        assertFalse(retry.isEnabled());
        assertTrue(retry.getText().toString().endsWith("(20)"));
        AppStartTest.save(main, "wifi_ssid_changed");
    }

    @Test
    public void theScanAnimationStopsLoopingWithTheSsidChangedScreen() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings.setWifiLastConnection(context, true);
        AppSettings.setWifiLastSsid(context, "camera-000.example");
        // The intent extra asks MainActivity for the SSID-changed screen directly, with no lost
        // connection before it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("EXTRA_SHOW_SSID_CHANGED_SCREEN", true)).setup();
        shadowOf(getMainLooper()).idle();
        Fragment screen = welcome(controller.get());
        assertTrue(screen instanceof WifiSsidChangedScreenFragment);
        AnimatedVectorDrawableCompat animation = ReflectionHelpers.getField(screen, "mScanningAnimation");
        // While the activity lives, the scanning animation starts again after each end; once it is
        // paused, stopped and destroyed, it must not.
        assertTrue(WifiConnectionTest.restartsAfterItsEnd(animation));

        controller.pause().stop().destroy();
        assertFalse(WifiConnectionTest.restartsAfterItsEnd(animation));
    }

    private static Fragment welcome(Activity main) {
        // Works for any AppCompatActivity and returns whatever fragment sits in the welcome
        // container, or null.
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.welcome_fragment);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
