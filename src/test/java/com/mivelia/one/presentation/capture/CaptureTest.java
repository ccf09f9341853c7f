/*
 * Robolectric tests that operate the capture screen's shutter, mode, ISO, timer, idle and settings
 * controls and check the results in the simulator's files and settings maps, in
 * MediaManager.INSTANCE's last media and in views. Each test starts from AppStartTest.start,
 * clicks or touches views and waits with AppHost.runUntil until the simulator and the screen
 * agree. Screens opened from the capture screen are reached with AppHost.follow. The photo tests
 * also decode the stored JPEG bytes or read the Exif of a downloaded copy. The helpers viewfinder
 * and timerLabel read the fragment in the viewfinder container and the self-timer label for these
 * conditions.
 */
package com.mivelia.one.presentation.capture;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.infrastructure.camera.VideoRecordingStatusEvent;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.infrastructure.medias.utils.JpegUtils;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.viewfinder.StillLiveviewFragment;
import com.mivelia.one.presentation.capture.viewfinder.SuspendFragment;
import com.mivelia.one.presentation.capture.viewfinder.VideoRecordingFragment;
import com.mivelia.one.presentation.gallery.GalleryMediaActionsTest;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.metadata.exif.ExifReader;
import com.drew.metadata.exif.GpsDirectory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The capture screen's jobs, run from its controls against the simulator. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

    /**
     * One shutter click must pass through the progress screen, show the quick view and leave one
     * JPEG holding a full image, a thumbnail and a screennail.
     */
    @Test
    public void shutterTakesAPhotoThatTheSimulatorKeeps() throws Exception {
        Activity capture = AppStartTest.start();
        SimulatorService simulator = AppHost.service(SimulatorService.class);
        Map<String, SimulatorMedias.SimulatorMediaFile> files = simulator.getSimulatorMedias().getFiles();
        // The viewfinder's state screens come and go within a looper step: note what each shows.
        List<Integer> shown = new ArrayList<>();
        ((AppCompatActivity) capture).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    // Registered with recursive set to false, so only fragments of the activity's
                    // own manager are seen, not their child fragments.
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                        // The progress bar's id is recorded when any created fragment view
                        // contains it, so the assertion below holds even though that fragment is
                        // gone by then.
                        if (v.findViewById(R.id.capture_shutter_progressbar) != null) shown.add(R.id.capture_shutter_progressbar);
                    }
                }, false);

        capture.findViewById(R.id.shutter_button_main_action).performClick();
        // getLast turning non-null marks that the new photo reached the media list.
        AppHost.runUntil(() -> MediaManager.INSTANCE.getLast() != null);
        assertTrue(shown.contains(R.id.capture_shutter_progressbar));
        assertNotNull(capture.findViewById(R.id.capture_quickview_image));
        AppStartTest.save(capture, "capture_shutter");

        // A single click leaves exactly one file, whose name ends with upper-case ".JPG".
        assertEquals(1, files.size());
        String name = files.keySet().iterator().next();
        assertTrue(name, name.endsWith(".JPG"));
        // The same byte array holds three images: the full photo 640 pixels wide, a thumbnail 160
        // wide and a screennail 320 wide; its orientation must read as 0.
        byte[] jpeg = files.get(name).content;
        assertEquals(640, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals(0, JpegUtils.extractOrientation(jpeg, 0, jpeg.length));
        Bitmap thumbnail = JpegUtils.extractThumbnail(jpeg, 0, jpeg.length, new BitmapFactory.Options());
        assertEquals(160, thumbnail.getWidth());
        JpegUtils.ScreennailData screennail = JpegUtils.extractScreennailData(jpeg, 0, jpeg.length);
        assertNotNull(screennail);
        // Only the screennail's byte range is decoded, with the offset and size that
        // extractScreennailData found inside the same array.
        assertEquals(320, BitmapFactory.decodeByteArray(jpeg, screennail.offset, screennail.size).getWidth());
    }

    @Test
    public void aPhotoTakenAfterTheGpsPositionReachedTheCameraCarriesItInItsExif() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        // Fine location granted and a position held by the phone: Play services' client hands it
        // to the camera once connected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone's last known GPS position carries latitude, longitude and an altitude of 42.7;
        // the checks below read the same values back from the photo's Exif.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-33.8567844);
        fix.setLongitude(151.2152967);
        fix.setAltitude(42.7);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // before and after bracket the app start, so the GPS time in the Exif can be bounded by
        // them.
        long before = System.currentTimeMillis();
        Activity capture = AppStartTest.start();
        long after = System.currentTimeMillis();
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> MediaManager.INSTANCE.getLast() != null);

        // Downloaded from the gallery, the photo's Exif tells the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        capture.findViewById(R.id.capture_toolbar_gallery_button).performClick();
        Activity gallery = AppHost.follow(capture);
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        // The gallery pager must hold exactly the one photo taken before the download button is
        // pressed.
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        gallery.findViewById(R.id.gallery_media_download_button).performClick();
        // started returns the ACTION_VIEW intent the gallery launched after the download; its data
        // URI is read back as the downloaded file's bytes.
        Intent view = GalleryMediaActionsTest.started(gallery, Intent.ACTION_VIEW);
        // Only an ExifReader is passed, so only Exif directories are parsed, and the first GPS
        // directory among them is taken.
        GpsDirectory gps = JpegMetadataReader.readMetadata(new ByteArrayInputStream(GalleryMediaActionsTest.read(view.getData())),
                Collections.singletonList(new ExifReader())).getFirstDirectoryOfType(GpsDirectory.class);
        // The 1e-6 degree tolerance allows for the conversion to and from Exif's rational numbers.
        assertEquals(-33.8567844, gps.getGeoLocation().getLatitude(), 1e-6);
        assertEquals(151.2152967, gps.getGeoLocation().getLongitude(), 1e-6);
        // intValue truncates the stored altitude, so 42.7 is compared as 42.
        assertEquals(42, gps.getRational(GpsDirectory.TAG_ALTITUDE).intValue());
        long time = gps.getGpsDate().getTime();
        // The GPS time may be up to one second before the start began, and no later than its end.
        assertTrue(before - 1000 <= time && time <= after);
    }

    @Test
    public void withLocationOffTheGrantedPermissionAsksToTurnItOn() throws Exception {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Location is turned off on the device, so a granted permission must lead to a request to
        // turn it on.
        shadowOf(locationManager).setLocationEnabled(false);
        Activity capture = AppStartTest.start();
        // The capture screen asks for the fine location; granted, it checks the location settings.
        String location = Manifest.permission.ACCESS_FINE_LOCATION;
        // The activity's last permission request must include fine location.
        assertTrue(Arrays.asList(shadowOf(capture).getLastRequestedPermission().requestedPermissions).contains(location));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location);
        // The grant is delivered by calling onRequestPermissionsResult directly, with request code
        // 1 and a granted result.
        capture.onRequestPermissionsResult(1, new String[]{location}, new int[]{PackageManager.PERMISSION_GRANTED});
        // With location off, the granted path starts an intent sender for a result, and that
        // request must use code 1.
        AppHost.runUntil(() -> shadowOf(capture).getLastIntentSenderRequest() != null);
        assertEquals(1, shadowOf(capture).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void videoRecordsFromTheShutterAndStopsFromTheStopButton() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, SimulatorMedias.SimulatorMediaFile> files = AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles();

        // The switch action moves the shutter to video; the recording time view stays absent until
        // recording starts.
        capture.findViewById(R.id.shutter_button_switch_action).performClick();
        AppHost.runUntil(() -> capture.findViewById(R.id.video_recording_time) == null);
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> capture.findViewById(R.id.video_recording_time) != null
                && capture.findViewById(R.id.video_recording_time).isShown());
        AppStartTest.save(capture, "capture_video");
        TextView time = capture.findViewById(R.id.video_recording_time);
        String started = time.getText().toString();
        // The shown time must change from its first value, proving the recording counter runs.
        AppHost.runUntil(() -> !time.getText().toString().equals(started));

        capture.findViewById(R.id.video_recording_stop_button).performClick();
        // Stopping must leave two simulator files: the .MOV recording and a .THM file.
        AppHost.runUntil(() -> files.size() == 2);
        assertTrue(files.keySet().stream().anyMatch(name -> name.endsWith(".MOV")));
        assertTrue(files.keySet().stream().anyMatch(name -> name.endsWith(".THM")));
    }

    @Test
    public void aRecordingStatusReachingTheRecordingScreenAfterItsViewIsGoneIsIgnored() throws Exception {
        AppCompatActivity capture = (AppCompatActivity) AppStartTest.start();
        capture.findViewById(R.id.shutter_button_switch_action).performClick();
        AppHost.runUntil(() -> capture.findViewById(R.id.shutter_button_main_action).isEnabled()
                && capture.findViewById(R.id.video_recording_time) == null);
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        // The recording fragment must be in the viewfinder with its view created before the stop
        // button is pressed.
        AppHost.runUntil(() -> viewfinder(capture) instanceof VideoRecordingFragment && viewfinder(capture).getView() != null);
        VideoRecordingFragment recording = (VideoRecordingFragment) viewfinder(capture);
        capture.findViewById(R.id.video_recording_stop_button).performClick();
        // Waits until the fragment's view is destroyed, so the event below arrives after the view
        // is gone.
        AppHost.runUntil(() -> recording.getView() == null);

        // The status that the camera sends as the recording ends, delivered as the event bus does.
        VideoRecordingStatusEvent status = EventBus.getDefault().getStickyEvent(VideoRecordingStatusEvent.class);
        assertNotNull(status);
        recording.onEvent(status);
    }

    @Test
    public void formatSdCardAsksFirstThenEmptiesTheCameraStorage() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, SimulatorMedias.SimulatorMediaFile> files = AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles();
        // One photo is taken first so there is a file for the format to remove.
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> MediaManager.INSTANCE.getLast() != null);

        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity settings = AppHost.follow(capture);
        settings.findViewById(R.id.storage_format_card_button).performClick();
        // The format button only opens a confirmation dialog, so the single file must still be
        // there while it shows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, files.size());

        // Confirming must clear MediaManager's last media and every simulator file, and the last
        // toast must equal the app string with resource id 2131689532.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> MediaManager.INSTANCE.getLast() == null);
        assertTrue(files.isEmpty());
        assertEquals(settings.getString(2131689532), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captureModeScreenSetsEachModeOnTheSimulator() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        int[] buttons = {R.id.capture_mode_p_button, R.id.capture_mode_a_button, R.id.capture_mode_s_button,
                R.id.capture_mode_m_button, R.id.capture_mode_sport_button, R.id.capture_mode_portrait_button,
                R.id.capture_mode_landscape_button, R.id.capture_mode_night_button, R.id.capture_mode_video_auto_button,
                R.id.capture_mode_slowmotion_button, R.id.capture_mode_video_manual_button, R.id.capture_mode_auto_button};
        Set<String> modes = new HashSet<>();
        for (int button : buttons) {
            // The mode before each click lets the wait detect a change; the 12 buttons must each
            // set a different value, so the set ends with 12 entries.
            String before = simulator.get("shooting_mode");
            capture.findViewById(R.id.right_bar_capture_mode_button).performClick();
            Activity mode = AppHost.follow(capture);
            mode.findViewById(button).performClick();
            // Picking a mode finishes the mode screen at once, before the simulator's setting
            // changes.
            assertTrue(mode.isFinishing());
            AppHost.runUntil(() -> !simulator.get("shooting_mode").equals(before));
            modes.add(simulator.get("shooting_mode"));
            // The toolbar shows the mode's buttons: P-shift in P, shutter speed and aperture in M.
            if (button == R.id.capture_mode_p_button) {
                AppHost.runUntil(() -> capture.findViewById(R.id.capture_toolbar_p_shift_button).isShown()
                        && !capture.findViewById(R.id.capture_toolbar_shutter_speed_button).isShown());
            } else if (button == R.id.capture_mode_m_button) {
                AppHost.runUntil(() -> capture.findViewById(R.id.capture_toolbar_shutter_speed_button).isShown()
                        && capture.findViewById(R.id.capture_toolbar_aperture_button).isShown());
            }
        }
        assertEquals(12, modes.size());
        // The loop ends on the auto button, after which the ISO button must be hidden.
        AppHost.runUntil(() -> !capture.findViewById(R.id.capture_toolbar_iso_button).isShown());

        capture.findViewById(R.id.right_bar_capture_mode_button).performClick();
        Activity mode = AppHost.follow(capture);
        // The close button finishes the mode screen without picking a mode.
        mode.findViewById(R.id.capture_mode_close_button).performClick();
        assertTrue(mode.isFinishing());
    }

    @Test
    public void isoPickedOnTheWheelIsSetOnTheSimulatorAndShownOnItsButton() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        capture.findViewById(R.id.right_bar_capture_mode_button).performClick();
        // M mode is chosen so that the ISO button is shown on the toolbar.
        AppHost.follow(capture).findViewById(R.id.capture_mode_m_button).performClick();
        View iso = capture.findViewById(R.id.capture_toolbar_iso_button);
        AppHost.runUntil(iso::isShown);

        iso.performClick();
        View picker = capture.findViewById(R.id.capture_picker_view);
        AppHost.runUntil(picker::isShown);
        // A tap below the centre line turns the wheel to a row further down.
        float x = picker.getWidth() / 2f, y = picker.getHeight() * 3 / 4f;
        // A DOWN and an UP 50 ms apart at the same point form a tap rather than a drag.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The wait assumes ISO starts at "auto"; any other value shows the wheel moved.
        AppHost.runUntil(() -> !simulator.get("iso").equals("auto"));
        TextView text = iso.findViewById(R.id.toolbar_button_text_view);
        // The button shows the simulator's value with every non-digit removed, e.g. "ISO 400"
        // would show "400".
        AppHost.runUntil(() -> text.getText().toString().equals(simulator.get("iso").replaceAll("\\D", "")));
        AppStartTest.save(capture, "capture_iso");
    }

    @Test
    public void selfTimerChosenInTheSettingsCountsDownOnScreenBeforeThePhoto() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, SimulatorMedias.SimulatorMediaFile> files = AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles();
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity settings = AppHost.follow(capture);
        settings.findViewById(R.id.capture_setting_timer_10s).performClick();
        // timerLabel reads the capture screen's label, so these waits show each choice reaching
        // the capture screen behind the settings screen.
        AppHost.runUntil(() -> timerLabel(capture).equals("10"));
        settings.findViewById(R.id.capture_setting_timer_2s).performClick();
        AppHost.runUntil(() -> timerLabel(capture).equals("2"));
        settings.finish();

        capture.findViewById(R.id.shutter_button_main_action).performClick();
        // Every label value is collected while waiting, because the countdown steps pass between
        // checks.
        Set<String> shown = new HashSet<>();
        AppHost.runUntil(() -> {
            shown.add(timerLabel(capture));
            return files.size() == 1;
        });
        // "2", "1" and "0" must all have been seen before the photo file appeared; the set is the
        // failure message.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2", "1", "0")));
    }

    @Test
    public void listSettingsAndCopyrightAreSetOnTheSimulatorFromTheSettingsScreen() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity settings = AppHost.follow(capture);

        // A choice other than the camera's value reaches its camera setting (the bitrate list ends
        // with the default, so its first row is taken).
        int[] buttons = {R.id.photo_parameters_jpg_compression_button, R.id.photo_parameters_max_iso_button,
                R.id.photo_parameters_max_expo_button, R.id.photo_parameters_lighting_intensity_button,
                R.id.video_parameters_video_bitrate_button};
        String[] names = {"photo_quality", "iso_boundaries", "max_exposure", "lighting_intensity", "video_quality"};
        for (int i = 0; i < buttons.length; i++) {
            settings.findViewById(buttons[i]).performClick();
            ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // before is read for each list so that the wait detects any change, whatever the new
            // value is.
            String before = simulator.get(names[i]);
            choices.performItemClick(null, buttons[i] == R.id.video_parameters_video_bitrate_button ? 0 : choices.getCount() - 1, 0);
            // The loop index cannot be captured by the lambda, so the setting name is copied into
            // an effectively final local.
            String name = names[i];
            AppHost.runUntil(() -> !simulator.get(name).equals(before));
        }

        // Non-ASCII characters are dropped and the text is cut at 127 characters.
        settings.findViewById(R.id.photo_parameters_copyright_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText copyright = dialog.findViewById(R.id.alert_dialog_edit_text);
        // The text is "© Année " followed by 200 x characters (new char[200] is 200 NUL chars
        // turned into x), 208 characters in all.
        copyright.setText("\u00a9 Ann\u00e9e " + new String(new char[200]).replace('\0', 'x'));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With © and é removed, 206 characters remain, starting with the space that followed ©, so
        // the stored text begins " Anne xxx".
        AppHost.runUntil(() -> simulator.get("copyright").startsWith(" Anne xxx"));
        assertTrue(simulator.get("copyright").length() <= 127);
        TextView description = settings.findViewById(R.id.photo_parameters_copyright_button)
                .findViewById(R.id.settings_button_description);
        // The button's description must show the same stored text, cut and filtered, not what was
        // typed.
        AppHost.runUntil(() -> description.getText().toString().equals(simulator.get("copyright")));
    }

    @Test
    public void idleButtonSuspendsTheCameraAndATouchWakesIt() throws Exception {
        AppCompatActivity capture = (AppCompatActivity) AppStartTest.start();
        capture.findViewById(R.id.right_bar_idle_button).performClick();
        AppHost.runUntil(() -> viewfinder(capture) instanceof SuspendFragment);
        AppStartTest.save(capture, "capture_suspended");

        View suspended = viewfinder(capture).getView();
        // A single ACTION_DOWN on the suspended view is enough to wake the camera; no UP is sent.
        suspended.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHost.runUntil(() -> viewfinder(capture) instanceof StillLiveviewFragment);
    }

    @Test
    public void theRightBarAddedToAContainerShowsItsButtonsThere() throws Exception {
        AppCompatActivity capture = (AppCompatActivity) AppStartTest.start();
        RightBarFragment bar = new RightBarFragment();
        // commitNow attaches the fragment at once, so its view is available on the next line.
        capture.getSupportFragmentManager().beginTransaction().add(R.id.capture_viewfinder_fragment, bar).commitNow();
        // The bar's root view must sit directly in the container it was added to.
        assertEquals(capture.findViewById(R.id.capture_viewfinder_fragment), bar.getView().getParent());
        assertNotNull(bar.getView().findViewById(R.id.right_bar_settings_button));
    }

    private static Fragment viewfinder(AppCompatActivity capture) {
        // The fragment currently in the viewfinder container, or null if there is none.
        return capture.getSupportFragmentManager().findFragmentById(R.id.capture_viewfinder_fragment);
    }

    /** What the still live view's self-timer label shows. */
    private static String timerLabel(Activity capture) {
        TextView label = capture.findViewById(R.id.still_liveview_remaining_time_label);
        // An absent or hidden label gives "", so callers can compare the text without null checks.
        return label == null || !label.isShown() ? "" : label.getText().toString();
    }
}
