/*
 * Robolectric tests of connecting through the developer menu's relay server setting, with a local
 * relay server started through AppHost and the simulator answering behind it. The relay is turned
 * on either through the menu's preferences or straight in the shared preferences. The tests then
 * follow the activities the app starts and check the communication service's endpoint and state
 * and the welcome title. Two tests stop the relay or close its links, checking that both a closing
 * status packet and a bare close are noticed. A further test checks that a host with no relay
 * running fails the connection.
 */
package com.mivelia.one.presentation.main;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.TwoStatePreference;

import com.mivelia.camera.piserver.PiServerEndpoint;
import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionState;
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent;
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.CaptureActivity;
import com.mivelia.stubs.RelayServer;

import org.greenrobot.eventbus.EventBus;
import org.java_websocket.WebSocket;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developer menu's relay server, played on this machine by the relay stand-in and the simulator. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelayServerTest {

    @Test
    public void developerMenuConnectsThroughTheRelayAndAPhotoIsStored() throws Exception {
        // Started before the app launches, so the endpoint has a server to reach as soon as the
        // switch is turned on.
        AppHost.startRelayServer();
        Activity menu = MainActivityTest.openDeveloperMenu(AppStartTest.launch("none"));
        ListPreference host = (ListPreference) MainActivityTest.preferences(menu).findPreference("pi_camera_server_host");
        // The host goes through the change listener before setValue, as in the latency test, and
        // points the endpoint at this machine's loopback address.
        if (host.callChangeListener("127.0.0.1")) {
            host.setValue("127.0.0.1");
        }
        TwoStatePreference relay = (TwoStatePreference) MainActivityTest.preferences(menu).findPreference("use_pi_camera_server");
        relay.performClick();
        // The menu restarts MainActivity, which starts CaptureActivity, and the endpoint in use
        // must then be a PiServerEndpoint.
        Activity capture = AppHost.follow(AppHost.follow(menu));
        assertTrue(capture instanceof CaptureActivity);
        assertTrue(AppHost.service(CommunicationService.class).getEndpoint() instanceof PiServerEndpoint);

        capture.findViewById(R.id.shutter_button_main_action).performClick();
        // Waits until the photo reaches the media manager; the simulator must then hold exactly
        // one file, so one shutter press stored one photo.
        AppHost.runUntil(() -> MediaManager.INSTANCE.getLast() != null);
        assertEquals(1, AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles().size());
        AppStartTest.save(capture, "relay-capture");

        // A second click on the same preference turns the relay off. The app goes back to the
        // welcome screen with the connect title once the service is NOT_CONNECTED.
        relay.performClick();
        Activity back = AppHost.follow(menu);
        shadowOf(getMainLooper()).idle();
        assertEquals(DeviceConnectionState.NOT_CONNECTED, AppHost.service(CommunicationService.class).getState());
        assertEquals(back.getString(R.string.welcome_connect_title), MainActivityTest.title(back));
    }

    @Test
    public void closingStatusFromTheRelayShowsTheWelcomeScreen() throws Exception {
        Activity capture = AppStartTest.start("relay");
        AppHost.skipStarted(capture);

        // The relay stops: its result packet (non-zero status) closes the link, which the app
        // would otherwise wait on.
        AppHost.stopRelayServer();
        // Closing the link makes the capture screen start MainActivity. The title can change after
        // more than one looper pass, so runUntil waits for the connect title.
        Activity main = AppHost.follow(capture);
        assertTrue(main instanceof MainActivity);
        AppHost.runUntil(() -> main.getString(R.string.welcome_connect_title).equals(MainActivityTest.title(main)));
    }

    @Test
    public void linkClosedByTheRelayWithoutAStatusIsReportedWhileNothingIsWritten() throws Exception {
        RelayServer relay = AppHost.startRelayServer();
        List<DeviceDisconnectionReason> disconnections = new ArrayList<>();
        // The endpoint is built directly, with no activity, so that only its listener calls are
        // watched; of those, only the disconnection reasons are kept.
        PiServerEndpoint endpoint = new PiServerEndpoint("127.0.0.1");
        endpoint.connect(RuntimeEnvironment.getApplication(), new CommunicationEndpoint.Listener() {
            @Override
            public void onConnectedToDevice() {
            }

            @Override
            public void onConnectionToDeviceFailed() {
            }

            @Override
            public void onDisconnectedFromDevice(DeviceDisconnectionReason reason) {
                disconnections.add(reason);
            }
        });

        // The relay closes the link with no result packet before it: only the reader, waiting for
        // data, can tell.
        for (WebSocket link : relay.getConnections()) {
            link.close();
        }
        // The test ends once at least one disconnection has been reported.
        AppHost.runUntil(() -> !disconnections.isEmpty());
    }

    @Test
    public void unreachableRelayServerFailsTheConnection() {
        // Written before the activity is built, so MainActivity tries the relay host as it starts.
        // No relay was started in this test, so nothing answers at that address. commit writes
        // synchronously, unlike apply.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_pi_camera_server", true).putString("pi_camera_server_host", "127.0.0.1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        // The sticky DeviceConnectionStateEvent keeps the last state posted, so it can be read
        // after the fact; its reason must be CONNECTION_FAILED.
        assertEquals(DeviceDisconnectionReason.CONNECTION_FAILED,
                EventBus.getDefault().getStickyEvent(DeviceConnectionStateEvent.class).getDisconnectionReason());
        assertEquals(main.getString(R.string.welcome_connect_title), MainActivityTest.title(main));
    }
}
