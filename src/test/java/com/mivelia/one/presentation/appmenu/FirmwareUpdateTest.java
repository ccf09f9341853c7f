/*
 * Exercises the firmware update from the app menu against the camera simulator, using reflection
 * to change the simulator's status fields. The first test forces a full card to see the no-space
 * message. It then restores room, copies the bundled firmware and checks that the simulator
 * received every byte. After that, it follows the camera's restart back through the main and
 * gallery screens to an up-to-date version. The second test lowers the battery and presses the
 * shutter during the copy. It expects that press to be refused, and a later press to produce a
 * JPG.
 */
package com.mivelia.one.presentation.appmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ViewAnimator;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirmwareUpdateTest {

    @Test
    public void copiesTheFirmwareToTheSimulatorAndFlashesOrShowsTheError() throws Exception {
        Activity gallery = AppMenuTest.gallery();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Each simulator receive broadcast carries a chunk and its length. Appending the chunks in
        // arrival order rebuilds the whole file; a missing length defaults to 0, which writes
        // nothing.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.write(intent.getByteArrayExtra("EXTRA_BUFFER"), 0, intent.getIntExtra("EXTRA_LENGTH", 0));
            }
        }, new IntentFilter("EVENT_SIMULATOR_FILE_RECEIVE"));

        // The check on connection finds the camera older than the bundled firmware: the menu badge counts it.
        AppHost.runUntil(() -> gallery.findViewById(R.id.gallery_menu_badge).getVisibility() == View.VISIBLE);
        // The badge counts one pending update, the firmware found newer than the camera's.
        assertEquals("1", AppMenuTest.text(gallery, R.id.gallery_menu_badge));
        AppMenuTest.click(gallery, R.id.gallery_menu_button);
        Activity menu = AppHost.follow(gallery);
        View firmwareButton = menu.findViewById(R.id.app_menu_firmware_update_button);
        AppHost.runUntil(() -> firmwareButton.getVisibility() == View.VISIBLE);

        // A card with too little room: the check shows its message.
        Object status = ReflectionHelpers.getField(AppHost.service(SimulatorService.class), "mSimulatorStatus");
        // Setting the card capacity to 1024 leaves too little room, so the check before copying
        // fails.
        ReflectionHelpers.setField(status, "mCardCapacity", 1024);
        AppMenuTest.click(menu, R.id.app_menu_firmware_update_button);
        AppHost.runUntil(() -> menu.findViewById(R.id.firmware_update_error_text) != null
                && ((ViewAnimator) menu.findViewById(R.id.firmware_update_view_switcher)).getDisplayedChild() == 3);
        assertEquals(menu.getString(R.string.firmware_error_no_space), AppMenuTest.text(menu, R.id.firmware_update_error_text));
        AppStartTest.save(menu, "firmware_no_space");

        // 8388608 is 8 × 1024 × 1024, enough for the check to pass on the next attempt.
        ReflectionHelpers.setField(status, "mCardCapacity", 8388608);
        // The close button, a back arrow here, returns to the menu root so the update can be
        // opened again with the new capacity.
        AppMenuTest.click(menu, R.id.app_menu_close_button);
        AppHost.runUntil(() -> menu.findViewById(R.id.app_menu_firmware_update_button) != null);
        AppMenuTest.click(menu, R.id.app_menu_firmware_update_button);
        AppHost.runUntil(() -> menu.findViewById(R.id.firmware_update_update_button) != null
                && menu.findViewById(R.id.firmware_update_update_button).isEnabled());
        AppMenuTest.click(menu, R.id.firmware_update_update_button);
        // Child 2 is the copy progress page; its text must show the progress string formatted with
        // 100, the end of the copy.
        AppHost.runUntil(() -> ((ViewAnimator) menu.findViewById(R.id.firmware_update_view_switcher)).getDisplayedChild() == 2);
        assertEquals(menu.getString(R.string.firmware_copy_progress, 100), AppMenuTest.text(menu, R.id.firmware_update_copy_progress_text));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While flashing, a dialog is up and the close button is hidden. Back below must neither
        // leave the firmware screen nor finish the menu.
        assertEquals(View.GONE, menu.findViewById(R.id.app_menu_close_button).getVisibility());
        AppStartTest.save(menu, "firmware_flashing");
        menu.onBackPressed();
        assertTrue(menu.findViewById(R.id.firmware_update_view_switcher) != null && !menu.isFinishing());

        // The bytes read from the raw resource are the file the simulator must have received, byte
        // for byte.
        InputStream raw = menu.getResources().openRawResource(R.raw.dxosys_1_0_1_placeholder);
        byte[] firmware = new byte[raw.available()];
        raw.read(firmware);
        assertArrayEquals(firmware, received.toByteArray());

        // The camera installs it and restarts: the app loses it, connects again and finds it up to date.
        AppHost.runUntil(() -> { // passing over the capture screen's permission request
            // Intents without a component, such as the capture screen's permission request, are
            // taken off the queue and skipped. The wait ends at the first explicit intent, which
            // must be `MainActivity` after the restart.
            Intent next = shadowOf(menu).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) shadowOf(menu).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });
        Activity main = AppHost.follow(menu);
        assertTrue(main instanceof MainActivity);
        // The flashing dialog is closed once the app has reconnected.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Activity gallery2 = AppMenuTest.gallery(AppHost.follow(main));
        AppMenuTest.click(gallery2, R.id.gallery_menu_button);
        Activity menu2 = AppHost.follow(gallery2);
        AppMenuTest.click(menu2, R.id.app_menu_about_button);
        AppHost.runUntil(() -> menu2.findViewById(R.id.about_fw_version) != null
                && AppMenuTest.text(menu2, R.id.about_fw_version).equals(new String(firmware).trim()));
        AppMenuTest.click(menu2, R.id.app_menu_close_button);
        // With the camera up to date, the menu hides its firmware update button.
        assertEquals(View.GONE, menu2.findViewById(R.id.app_menu_firmware_update_button).getVisibility());
    }

    @Test
    public void theCameraRefusesAPhotoWhileTheFirmwareCopiesAndTakesOneAfter() throws Exception {
        Activity gallery = AppMenuTest.gallery();
        SimulatorService simulator = AppHost.service(SimulatorService.class);
        Map<String, ?> files = simulator.getSimulatorMedias().getFiles();
        // With a low battery the camera refuses the flash that follows the copy, so it does not restart.
        ReflectionHelpers.setField(ReflectionHelpers.getField(simulator, "mSimulatorStatus"), "mBatteryLevel", 40);
        // Shutter presses go through the app's `CameraService`, the same path the capture screen
        // uses.
        CameraService camera = AppHost.service(CameraService.class);
        List<Integer> shutter = new ArrayList<>();
        // Records 0 for a successful press and the error code otherwise, in the order results
        // arrive.
        RequestCompletionHandler handler = new RequestCompletionHandler() {
            @Override
            public void onSuccess() {
                shutter.add(0);
            }

            @Override
            public void onError(int error) {
                shutter.add(error);
            }
        };
        // Each copy progress broadcast presses the shutter, so a photo is requested while the
        // firmware is still being copied.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                camera.pressSoftShutter(handler);
            }
        }, new IntentFilter("EVENT_FIRMWARE_COPY_PROGRESS"));

        AppHost.runUntil(() -> gallery.findViewById(R.id.gallery_menu_badge).getVisibility() == View.VISIBLE);
        AppMenuTest.click(gallery, R.id.gallery_menu_button);
        Activity menu = AppHost.follow(gallery);
        AppHost.runUntil(() -> menu.findViewById(R.id.app_menu_firmware_update_button).getVisibility() == View.VISIBLE);
        AppMenuTest.click(menu, R.id.app_menu_firmware_update_button);
        AppHost.runUntil(() -> menu.findViewById(R.id.firmware_update_update_button) != null
                && menu.findViewById(R.id.firmware_update_update_button).isEnabled());
        AppMenuTest.click(menu, R.id.firmware_update_update_button);
        // Waits for at least one shutter result and for page 3, which the refused flash brings up
        // here.
        AppHost.runUntil(() -> !shutter.isEmpty() && menu.findViewById(R.id.firmware_update_view_switcher) != null
                && ((ViewAnimator) menu.findViewById(R.id.firmware_update_view_switcher)).getDisplayedChild() == 3);
        // The press during the copy failed with -1, and no JPG reached the simulator's media
        // files.
        assertEquals(-1, (int) shutter.get(0));
        assertTrue(files.keySet().stream().noneMatch(name -> name.endsWith(".JPG")));

        // With the copy over and no restart, a new press must succeed, recorded as 0, and add a
        // JPG to the media files.
        camera.pressSoftShutter(handler);
        AppHost.runUntil(() -> shutter.size() == 2);
        assertEquals(0, (int) shutter.get(1));
        AppHost.runUntil(() -> files.keySet().stream().anyMatch(name -> name.endsWith(".JPG")));
    }
}
