/*
 * Robolectric tests that drive MainActivity from its welcome screen: each test builds the
 * activity, idles the main looper so posted work runs, and then checks the welcome fragment, the
 * title text and which activity is started next. Several tests open the developer menu through a
 * hidden tap gesture and flip its preferences. They then walk the chain of started activities with
 * AppHost.follow, so the follow calls must come in the order the app starts those activities. One
 * test registers itself on the default EventBus to collect JSON replies in replies, and
 * unregisters once the awaited reply has arrived.
 */
package com.mivelia.one.presentation.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.TextView;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionState;
import com.mivelia.infrastructure.communication.JsonPacketEvent;
import com.mivelia.one.AppHost;
import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.CaptureActivity;
import com.mivelia.one.presentation.main.developermenu.DeveloperMenuActivity;
import com.mivelia.one.presentation.main.welcomescreen.WelcomeScreenFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
public class MainActivityTest {

    /**
     * Filled only while the latency test has this instance registered on EventBus; runUntil polls
     * it until a reply carrying the request's id shows up.
     */
    private final List<String> replies = new ArrayList<>();

    /**
     * Called by EventBus for each JsonPacketEvent while this object is registered; it keeps the
     * packet's string form so a reply can be matched by the id text inside it.
     */
    @Subscribe
    public void onEvent(JsonPacketEvent event) {
        replies.add(event.getPacket().getString());
    }

    @Test
    public void withNoCameraTheUsbWelcomeScreenAsksToConnect() {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // what those steps posted to the main looper, before the fragment and title are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();

        Fragment welcome = main.getSupportFragmentManager().findFragmentById(R.id.welcome_fragment);
        assertTrue(welcome instanceof WelcomeScreenFragment);
        assertEquals(main.getString(R.string.welcome_connect_title), title(main));
        // With no camera nothing is started, so the app stays on the welcome screen.
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void theWelcomeAnimationMovesTheImagesOfTheNewViewOnly() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        Fragment welcome = main.getSupportFragmentManager().findFragmentById(R.id.welcome_fragment);

        // The screen's view is destroyed and made again, as when it comes back from the back stack.
        main.getSupportFragmentManager().beginTransaction().detach(welcome).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(welcome).commitNow();
        // The animation is read from the fragment's private field after the detach and attach. Its
        // two child animators must target the image views now in the activity, so animators left
        // bound to the destroyed view would fail the identity check below.
        AnimatorSet animation = ReflectionHelpers.getField(welcome, "mOneAnimation");
        assertEquals(2, animation.getChildAnimations().size());
        for (Animator animator : animation.getChildAnimations()) {
            Object target = ((ObjectAnimator) animator).getTarget();
            // Compared by reference with findViewById, which returns the views of the layout
            // currently shown.
            assertTrue(target == main.findViewById(R.id.welcome_one_image) || target == main.findViewById(R.id.welcome_usbc_image));
        }
    }

    @Test
    public void developerMenuSwitchesTheSimulatorOnAndOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity menu = openDeveloperMenu(main);

        // Turning the simulator on restarts MainActivity with the connecting title, and that
        // activity in turn starts CaptureActivity.
        clickSwitch(menu, true);
        Activity restarted = AppHost.follow(menu);
        assertTrue(restarted instanceof MainActivity);
        assertEquals(main.getString(R.string.welcome_connecting_title), title(restarted));
        Activity capture = AppHost.follow(restarted);
        assertTrue(capture instanceof CaptureActivity);

        // The same menu instance is reused, and clickSwitch first asserts that the switch is now
        // checked. Turning it off must bring back a welcome screen with the connect title once the
        // communication service reports NOT_CONNECTED.
        clickSwitch(menu, false);
        Activity back = AppHost.follow(menu);
        // Lets the posted state change reach the service and the title before they are asserted.
        shadowOf(getMainLooper()).idle();
        assertEquals(DeviceConnectionState.NOT_CONNECTED, AppHost.service(CommunicationService.class).getState());
        assertEquals(main.getString(R.string.welcome_connect_title), title(back));
    }

    @Test
    public void latencySettingReachesTheRunningSimulator() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity menu = openDeveloperMenu(main);
        clickSwitch(menu, true);
        // Two follows: the menu restarts MainActivity, which then starts CaptureActivity, as in
        // the switch test.
        AppHost.follow(AppHost.follow(menu));
        CommunicationService communication = AppHost.service(CommunicationService.class);
        assertTrue(AppHost.service(SimulatorService.class) != null);

        EditTextPreference latency = (EditTextPreference) preferences(menu).findPreference("simulator_communication_latency");
        // The value first goes through the preference's change listener, as an edit in its dialog
        // would, and setText runs only if the listener accepts it. The summary then shows it with
        // its unit, so "1500" reads "1500 ms".
        if (latency.callChangeListener("1500")) {
            latency.setText("1500");
        }
        assertEquals("1500 ms", latency.getSummary().toString());

        // Registered just before the request is sent so its reply cannot be missed, and
        // unregistered after it, so later tests are not posted to this instance.
        EventBus.getDefault().register(this);
        long sent = SystemClock.uptimeMillis();
        // Sent straight to the endpoint with id 4242; the reply is picked out by that id in its
        // text.
        communication.getEndpoint().sendJsonMessage("{\"jsonrpc\":\"2.0\",\"id\":4242,\"method\":\"dxo_camera_status_get\"}");
        AppHost.runUntil(() -> replies.stream().anyMatch(reply -> reply.contains("4242")));
        EventBus.getDefault().unregister(this);
        // The uptime from just before the send to after the reply must cover at least the 1500 ms
        // latency set above.
        assertTrue(SystemClock.uptimeMillis() - sent >= 1500);
    }

    @Test
    public void crashButtonAsksBeforeItThrows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity menu = openDeveloperMenu(main);

        // The crash button itself only shows a confirmation dialog.
        preferences(menu).findPreference("button_crash").performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The exception may come from the click or from work it posts, so the looper idle sits
        // inside the lambda as well.
        assertThrows(RuntimeException.class, () -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
        });
    }

    /** Ten quick taps in the bottom-right 56 dp corner. */
    static Activity openDeveloperMenu(Activity main) {
        DisplayMetrics metrics = main.getResources().getDisplayMetrics();
        // Each tap lands 10 px in from both edges, for example at (1070, 1910) on a 1080 × 1920
        // display.
        float x = metrics.widthPixels - 10, y = metrics.heightPixels - 10;
        for (int i = 0; i < 10; i++) {
            // Each tap is a down then an up at the same point, both with down and event time 0.
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        // After ten taps MainActivity must have started DeveloperMenuActivity; follow returns the
        // started activity, and the assert fails the test otherwise.
        Activity menu = AppHost.follow(main);
        assertTrue(menu instanceof DeveloperMenuActivity);
        return menu;
    }

    /**
     * Returns the preference fragment held in the developer menu's layout, on which callers look
     * up preferences by key; a ClassCastException comes from any other activity.
     */
    static PreferenceFragmentCompat preferences(Activity menu) {
        return (PreferenceFragmentCompat) ((DeveloperMenuActivity) menu).getSupportFragmentManager()
                .findFragmentById(R.id.developer_menu_fragment);
    }

    /**
     * Asserts the opposite state first, so calling it twice in the same direction fails here
     * instead of toggling the switch back.
     */
    private static void clickSwitch(Activity menu, boolean on) {
        TwoStatePreference simulator = (TwoStatePreference) preferences(menu).findPreference("use_camera_simulator");
        assertEquals(!on, simulator.isChecked());
        simulator.performClick();
    }

    /**
     * Reads the welcome title view; the other test classes in this package call it too, and it
     * throws NullPointerException when the activity does not show that view.
     */
    static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.welcome_connect_title)).getText().toString();
    }
}
