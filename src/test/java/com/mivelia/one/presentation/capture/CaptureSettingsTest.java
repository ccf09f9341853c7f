/*
 * Robolectric tests that drive the capture settings screen, opened from the capture screen's right
 * bar, and check each choice twice: in the simulator's settings map and in the views that reflect
 * it. Each test starts the app with AppStartTest.start, reaches the settings screen with a click
 * followed by AppHost.follow, then clicks views and waits with AppHost.runUntil on conditions that
 * join both sides. The settings map is fetched once and read again inside each condition, so the
 * tests rely on it showing the simulator's current values. The helper icon turns a right bar
 * indicator into a comparable drawable id. switchOnSettings pauses and stops the capture activity
 * around the switch clicks, so the capture screen then goes through a restart.
 */
package com.mivelia.one.presentation.capture;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.presentation.main.MainActivity;
import com.mivelia.one.presentation.main.welcomescreen.WelcomeScreenFragment;
import com.mivelia.one.presentation.wifi.WifiConnectionTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The capture settings screen's jobs and the right bar's indicators, run against the simulator. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.class, AppHost.Wifi.class, AppHost.Connectivity.class, AppHost.WifiNetwork.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureSettingsTest {

    // Sets the timelapse drive, picks interval, delay and duration in the time picker, then frame
    // rate, raw saving, export mode and ramping, and finally records with the shutter and stops
    // the recording.
    @Test
    public void timelapseSetInTheSettingsRecordsWithItsCountAndCountdown() throws Exception {
        Activity capture = AppStartTest.start();
        SimulatorService simulator = AppHost.service(SimulatorService.class);
        Map<String, String> settings = simulator.getSimulatorSettings().getAllSettings();
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity screen = AppHost.follow(capture);
        screen.findViewById(R.id.capture_setting_timelapse).performClick();
        // Both halves are needed: the simulator can already hold "timelapse" before the screen
        // shows the timelapse rows, and the loop below clicks the interval button, which must be
        // shown.
        AppHost.runUntil(() -> settings.get("drive").equals("timelapse") && screen.findViewById(R.id.timelapse_interval_button).isShown());

        // Interval 1 s, delay 2 s and duration 1 h, each picked in the time picker dialog.
        int[][] pickers = {{R.id.timelapse_interval_button, R.id.dialog_second_picker}, {R.id.timelapse_delay_button, R.id.dialog_second_picker},
                {R.id.timelapse_duration_button, R.id.dialog_hour_picker}};
        // names, values and shown line up with pickers by index: row i sets setting names[i] to
        // values[i] in seconds and expects its button to end with shown[i], so the duration of 1
        // hour is stored as 3600.
        String[] names = {"timelapse_interval", "timelapse_delay", "timelapse_duration"};
        String[] values = {"1", "2", "3600"};
        String[] shown = {"1 second", "2 seconds", "1 hour"};
        for (int i = 0; i < pickers.length; i++) {
            screen.findViewById(pickers[i][0]).performClick();
            // The dialog opens asynchronously, so the wait checks that a latest dialog exists and
            // is showing before its pickers are touched.
            AppHost.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // Hours and minutes are set to 0, then the picker named in pickers[i][1] gets the
            // leading digit of shown[i]: "2 seconds" puts 2 on the second picker, and "1 hour"
            // puts 1 on the hour picker.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((NumberPicker) dialog.findViewById(R.id.dialog_hour_picker)).setValue(0);
            ((NumberPicker) dialog.findViewById(R.id.dialog_minute_picker)).setValue(0);
            ((NumberPicker) dialog.findViewById(pickers[i][1])).setValue(Integer.parseInt(shown[i].substring(0, 1)));
            dialog.findViewById(R.id.dialog_ok_button).performClick();
            // The loop index i cannot be captured by the lambda below, so the values it needs are
            // copied into effectively final locals.
            String name = names[i], value = values[i], text = shown[i];
            TextView button = screen.findViewById(pickers[i][0]);
            // trim and endsWith let the button carry spaces or a label before the value, as long
            // as the text ends with e.g. "2 seconds".
            AppHost.runUntil(() -> settings.get(name).equals(value) && button.getText().toString().trim().endsWith(text));
        }

        // Each next choice waits for the screen to show the last one, as a user would.
        TextView fps = screen.findViewById(R.id.timelapse_fps_button);
        // The first row of the frame rate list is clicked; the wait below expects that row to be
        // 15 fps.
        fps.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppHost.runUntil(() -> settings.get("timelapse_video_framerate").equals("15") && fps.getText().toString().contains("15 fps"));
        // Turning raw saving on is expected to add a "+" to the JPEG export row's text, which is
        // the condition waited on.
        screen.findViewById(R.id.timelapse_save_raw_switch).performClick();
        TextView jpeg = screen.findViewById(R.id.timelapse_video_export_jpeg);
        AppHost.runUntil(() -> settings.get("timelapse_raw").equals("on") && jpeg.getText().toString().contains("+"));
        // Choosing JPEG export hides the frame rate row, so the wait also checks that fps is no
        // longer shown.
        jpeg.performClick();
        AppHost.runUntil(() -> settings.get("timelapse_export_mode").equals("jpeg") && !fps.isShown());
        // One click on the auto ramping switch must leave the simulator's bramping mode at "none".
        screen.findViewById(R.id.timelapse_auto_ramping_switch).performClick();
        AppHost.runUntil(() -> settings.get("timelapse_bramping_mode").equals("none"));
        AppStartTest.save(screen, "capture_settings_timelapse");
        // Finishing the settings screen leaves the capture activity, whose views the rest of the
        // test uses.
        screen.finish();

        // The shutter records: the countdown to the next photo shows, and each photo is counted.
        Map<String, SimulatorMedias.SimulatorMediaFile> files = simulator.getSimulatorMedias().getFiles();
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        // Every text the progress label shows is collected while waiting, because the countdown
        // changes between checks and a single read at the end could miss the seconds.
        Set<String> countdown = new HashSet<>();
        AppHost.runUntil(() -> {
            TextView text = capture.findViewById(R.id.capture_timelapse_progresstext);
            if (text != null) countdown.add(text.getText().toString());
            TextView count = capture.findViewById(R.id.capture_timelapse_image_count);
            // The label may be absent or hidden before recording starts, hence the null and
            // isShown checks; the pattern needs at least one photo out of 3600, e.g. "1/3600",
            // which is one hour of one-second intervals.
            return count != null && count.isShown() && count.getText().toString().matches("[1-9]\\d*/3600");
        });
        AppStartTest.save(capture, "capture_timelapse");
        // At least one collected text must be a single digit followed by s, e.g. "2s"; the whole
        // set is the failure message.
        assertTrue(countdown.toString(), countdown.stream().anyMatch(text -> text.matches("[0-9]s")));

        // A second shutter click stops the timelapse, and the count view leaving the layout marks
        // that the recording has ended.
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> capture.findViewById(R.id.capture_timelapse_image_count) == null);
        // Two seconds pass so the photo count can settle before it is sampled, then three more
        // seconds must add no file.
        AppHost.runFor(2000);
        int taken = files.size();
        AppHost.runFor(3000);
        assertEquals(taken, files.size());
    }

    // A fling down (direction 1) on the viewfinder opens the advanced display and a fling up (-1)
    // closes it; one click on each switch turns that overlay off.
    @Test
    public void gridAndOverlaySwitchesChooseWhatAFlingShowsOnTheViewfinder() throws Exception {
        Activity capture = AppStartTest.start();
        // Grid off: a fling down shows the capture parameters without the grid lines.
        switchOnSettings(capture, R.id.display_parameters_display_grid_switch);
        View display = capture.findViewById(R.id.still_liveview_advanced_display);
        ViewfinderTest.fling(capture.findViewById(R.id.capture_viewfinder_layout), 1);
        // A translation of 0 means the display has reached its final place, so the drawing below
        // sees it where it will stay.
        AppHost.runUntil(() -> display.isShown() && display.getTranslationY() == 0);
        AppStartTest.save(capture, "capture_no_grid");
        // The display is drawn into an off-screen bitmap; the NATIVE graphics mode on the class
        // lets Robolectric render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        display.draw(new Canvas(bitmap));
        // The pixel at one third of the width, halfway down, is where a vertical line of a thirds
        // grid would fall; a fully transparent 0 there means no grid line was drawn.
        assertEquals(0, bitmap.getPixel(display.getWidth() / 3, display.getHeight() / 2));
        ViewfinderTest.fling(capture.findViewById(R.id.capture_viewfinder_layout), -1);
        AppHost.runUntil(() -> !display.isShown());

        // Capture parameters off too: the display has nothing to show, and a fling no longer opens it.
        switchOnSettings(capture, R.id.display_parameters_display_grid_parameters_switch);
        ViewfinderTest.fling(capture.findViewById(R.id.capture_viewfinder_layout), 1);
        // There is nothing to wait for when the display stays closed, so one fixed second passes
        // before it is checked as still hidden.
        AppHost.runFor(1000);
        assertFalse(display.isShown());
    }

    @Test
    public void driveModesAndPhotoFormatReachTheSimulatorAndTheRightBarShowsAndResetsThem() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> settings = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        // The drive and format indicators show an icon only for values other than the ones the
        // test resets to: single drive with a self-timer of 0 and raw on leave them invisible.
        ImageButton drive = capture.findViewById(R.id.right_bar_drive_mode_button);
        ImageButton format = capture.findViewById(R.id.right_bar_photo_format_button);
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity screen = AppHost.follow(capture);

        screen.findViewById(R.id.capture_setting_timelapse).performClick();
        AppHost.runUntil(() -> settings.get("drive").equals("timelapse") && icon(drive) == R.drawable.ic_drive_timelapse);
        // Tapping the drive indicator itself resets the drive mode from timelapse to single and
        // hides the indicator.
        drive.performClick();
        AppHost.runUntil(() -> settings.get("drive").equals("single") && drive.getVisibility() == View.INVISIBLE);

        // Each timer button sets selftimer to its seconds as text, "10" here, and the drive
        // indicator shows the matching timer icon.
        screen.findViewById(R.id.capture_setting_timer_10s).performClick();
        AppHost.runUntil(() -> settings.get("selftimer").equals("10") && icon(drive) == R.drawable.ic_drive_timer_10s);
        screen.findViewById(R.id.capture_setting_single_shot).performClick();
        AppHost.runUntil(() -> settings.get("selftimer").equals("0") && drive.getVisibility() == View.INVISIBLE);
        screen.findViewById(R.id.capture_setting_timer_2s).performClick();
        AppHost.runUntil(() -> icon(drive) == R.drawable.ic_drive_timer_2s);

        // JPEG only is stored as raw "off"; the wait also needs the JPEG button to be selected on
        // the settings screen.
        screen.findViewById(R.id.capture_setting_jpeg).performClick();
        AppHost.runUntil(() -> settings.get("raw").equals("off") && icon(format) == R.drawable.ic_format_jpg
                && screen.findViewById(R.id.capture_setting_jpeg).isSelected());
        screen.findViewById(R.id.capture_setting_raw).performClick();
        AppHost.runUntil(() -> settings.get("raw").equals("on") && format.getVisibility() == View.INVISIBLE);
        screen.findViewById(R.id.capture_setting_jpeg).performClick();
        AppHost.runUntil(() -> icon(format) == R.drawable.ic_format_jpg);
        // With the settings screen finished, the last two checks use only the right bar indicators
        // on the capture screen.
        screen.finish();

        // Tapping each indicator resets it: the drive to a self-timer of 0 and the format to raw
        // "on", each then invisible.
        drive.performClick();
        AppHost.runUntil(() -> settings.get("selftimer").equals("0") && drive.getVisibility() == View.INVISIBLE);
        format.performClick();
        AppHost.runUntil(() -> settings.get("raw").equals("on") && format.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void superRawChosenInTheTopSectionIsKeptByTheSimulatorAndShown() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> settings = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        ImageButton format = capture.findViewById(R.id.right_bar_photo_format_button);
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity screen = AppHost.follow(capture);
        View superRaw = screen.findViewById(R.id.capture_setting_super_raw);
        superRaw.performClick();
        // "super_raw" is a third raw value besides "on" and "off", so the plain raw button must
        // not also be selected.
        AppHost.runUntil(() -> settings.get("raw").equals("super_raw") && superRaw.isSelected()
                && icon(format) == R.drawable.ic_format_super_raw);
        assertFalse(screen.findViewById(R.id.capture_setting_raw).isSelected());
        AppStartTest.save(screen, "capture_settings_super_raw");
        screen.finish();
        AppStartTest.save(capture, "capture_super_raw");
    }

    /** The drawable a right bar indicator shows, or 0 while it is hidden. */
    private static int icon(ImageButton button) {
        // shadowOf(drawable).getCreatedFromResId gives the resource the drawable was loaded from,
        // so icons compare as R.drawable ids; INVISIBLE and GONE both read as 0.
        return button.getVisibility() != View.VISIBLE ? 0 : shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens the settings screen over the capture screen, which stops, taps the switches and closes
     * it: the capture screen starts again.
     */
    private static void switchOnSettings(Activity capture, int... switches) {
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity screen = AppHost.follow(capture);
        // The controller is built through ReflectionHelpers.callConstructor around the existing
        // capture activity and its intent, so its lifecycle calls act on that instance rather than
        // on a new activity.
        ActivityController<Activity> controller = ReflectionHelpers.callConstructor(ActivityController.class,
                ClassParameter.from(Activity.class, capture), ClassParameter.from(Intent.class, capture.getIntent()));
        // Stopping before the clicks means the switches change while the capture screen is in the
        // background, as happens when the settings screen covers it.
        controller.pause().stop();
        for (int id : switches) screen.findViewById(id).performClick();
        screen.finish();
        // restart then resume brings the capture screen back, and the wait holds until the
        // advanced display view exists again for the caller to use.
        controller.restart().resume();
        AppHost.runUntil(() -> capture.findViewById(R.id.still_liveview_advanced_display) != null);
    }

    @Test
    public void wifiButtonIsCheckedOverWifiAndTappingItStopsTheCameraWifi() throws Exception {
        // Prepares the device's decoder, then connects through WifiConnectionTest helpers, so the
        // capture screen under test runs over Wi-Fi.
        new WifiConnectionTest().giveTheDeviceAnH264Decoder();
        Activity capture = WifiConnectionTest.toWifi();
        AppHost.skipStarted(capture);
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity screen = AppHost.follow(capture);
        View button = screen.findViewById(R.id.wifi_parameters_outdoor_connection_button);
        RadioButton radio = button.findViewById(R.id.settings_radio_button);
        // The outdoor connection radio is checked only once the app sees the Wi-Fi link, so the
        // test waits for it.
        AppHost.runUntil(radio::isChecked);
        ((View) button.getParent().getParent()).scrollTo(0, button.getTop());
        AppStartTest.save(screen, "wifi_settings");

        SimulatorService simulator = AppHost.service(SimulatorService.class);
        // One tap on the checked outdoor button clears the last-connection flag at once (asserted
        // without waiting) and, later, the simulator's Wi-Fi token.
        button.performClick();
        assertFalse(AppSettings.isWifiLastConnection(screen));
        AppHost.runUntil(() -> simulator.getWifiToken() == null);
        // The link ends with the camera's Wi-Fi: the plain welcome screen, then the simulator again.
        Activity main = AppHost.follow(screen);
        // follow returns the activity started from the settings screen, which must be MainActivity
        // holding WelcomeScreenFragment in welcome_fragment.
        assertTrue(main instanceof MainActivity);
        assertTrue(((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.welcome_fragment) instanceof WelcomeScreenFragment);
    }
}
