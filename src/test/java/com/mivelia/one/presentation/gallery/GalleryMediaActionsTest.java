/*
 * Robolectric tests that drive the gallery's share, download and delete buttons against the
 * pictures stored in the camera simulator. openGallery mounts external storage, opens the gallery
 * on the simulator's pictures and waits for the pager to hold three pages. Each test then clicks a
 * button and checks one of three things: the intent that gets started, the file bytes read back
 * through the FileProvider uri it carries, or the simulator's file map and the pager's page count.
 * started and read are public static so other gallery tests can reuse them. The last test goes
 * back to capture after a delete to check that the shutter still stores new photos.
 */
package com.mivelia.one.presentation.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.one.app.device.DeviceMediaService;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share, download and delete the picture on the gallery's current page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryMediaActionsTest {


    /**
     * Used both to find the permission among those requested and to grant it on the shadow
     * application.
     */
    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /** The gallery, opened from the capture toolbar, showing the last of the simulator's pictures. */
    static Activity openGallery() {
        // Set before the gallery opens, so the storage state the app reads is already mounted when
        // it first starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        Activity gallery = GalleryBrowseTest.openGallery(GalleryBrowseTest.startWithPictures());
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        // The adapter is null until the pager is populated, hence the null check before counting
        // pages. The idle that follows runs whatever work is still queued on the main looper.
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * Keys are the simulator's paths, such as "100MEDIA\\DXO_0002.JPG" with a backslash separator;
     * the tests look up keys and count entries.
     */
    private static Map<String, ?> simulatorFiles() {
        return AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles();
    }

    /** Runs the app until the activity starts one for that action, passing over the others it starts. */
    public static Intent started(Activity activity, String action) {
        // Each pass peeks at the next started intent and pops it only when its action differs, so
        // the matching intent stays queued for the getNextStartedActivity below. For example, with
        // a queue of [VIEW, CHOOSER] while waiting for CHOOSER, the first pass drops VIEW and the
        // second finds CHOOSER.
        AppHost.runUntil(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null && !action.equals(next.getAction())) shadowOf(activity).getNextStartedActivity();
            return next != null && action.equals(next.getAction());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The file that a FileProvider uri of the app names (file_paths.xml: external, cache). */
    public static byte[] read(Uri uri) throws Exception {
        // The first path segment names the provider root: "cache" maps to the app's external cache
        // dir, and any other name maps to the external storage root. The remaining segments,
        // joined with "/", form the relative path, so .../cache/a/b.jpg is read from
        // externalCacheDir/a/b.jpg. A uri with no segments throws here.
        List<String> segments = uri.getPathSegments();
        File root = segments.get(0).equals("cache") ? RuntimeEnvironment.getApplication().getExternalCacheDir()
                : Environment.getExternalStorageDirectory();
        return Files.readAllBytes(new File(root, String.join("/", segments.subList(1, segments.size()))).toPath());
    }

    @Test
    public void shareHandsTheDownloadedFileToAChooser() throws Exception {
        Activity gallery = openGallery();
        // The shared stream must be a content uri under the app's authority, and its bytes must
        // equal the third simulator picture, COLORS[2], which is the page the gallery opens on.
        gallery.findViewById(R.id.gallery_media_share_button).performClick();
        Intent chooser = started(gallery, Intent.ACTION_CHOOSER);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivelia.one", uri.getAuthority());
        assertArrayEquals(GalleryBrowseTest.jpeg(GalleryBrowseTest.COLORS[2]), read(uri));
    }

    @Test
    public void downloadAsksForTheStoragePermissionThenSavesAndOpensTheFile() throws Exception {
        Activity gallery = openGallery();
        gallery.findViewById(R.id.gallery_media_download_button).performClick();
        // The idle lets the snackbar appear before its action view is looked up. Clicking the
        // action is what requests the permission.
        shadowOf(Looper.getMainLooper()).idle();
        TextView action = gallery.findViewById(android.support.design.R.id.snackbar_action);
        action.performClick();
        assertTrue(Arrays.asList(shadowOf(gallery).getLastRequestedPermission().requestedPermissions).contains(STORAGE));

        // The permission is granted first so that checks made inside the callback see it granted.
        // The callback is then invoked by hand, because the test supplies the result itself
        // instead of waiting for a user response.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        gallery.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent view = started(gallery, Intent.ACTION_VIEW);
        assertArrayEquals(GalleryBrowseTest.jpeg(GalleryBrowseTest.COLORS[2]), read(view.getData()));
    }

    @Test
    public void backCancelsARunningDownloadAndTheNextDownloadStillWorks() throws Exception {
        Activity gallery = openGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // The latency slows the transfer enough for the spinner to stay visible while back is
        // pressed.
        AppHost.service(SimulatorService.class).setCommunicationLatency(500); // as the developer menu sets it
        // A picture of a camera's size, sent in several packets: the last of them lands it.
        byte[] picture = Arrays.copyOf(GalleryBrowseTest.jpeg(GalleryBrowseTest.COLORS[2]), 300_000);
        // Arrays.copyOf pads the JPEG with zeros up to 300000 bytes, and the padded bytes replace
        // the current page's file content.
        AppHost.service(SimulatorService.class).getSimulatorMedias().getFile("100MEDIA\\DXO_0002.JPG").content = picture;
        View spinner = gallery.findViewById(R.id.gallery_media_download_spinner);
        gallery.findViewById(R.id.gallery_media_download_button).performClick();
        AppHost.runUntil(() -> spinner.getVisibility() == View.VISIBLE);
        gallery.onBackPressed();
        // Back must stop the download without closing the gallery. The five idle seconds give any
        // late packets time to write, and the empty media folder then shows that no partial file
        // was left behind.
        AppHost.runUntil(() -> spinner.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(gallery.isFinishing());
        File folder = DeviceMediaService.Companion.getDxoMediaDirectory();
        assertEquals(0, folder.list().length);

        // The permission is still granted, so this second download goes straight to ACTION_VIEW
        // and must deliver the full padded bytes.
        gallery.findViewById(R.id.gallery_media_download_button).performClick();
        Intent view = started(gallery, Intent.ACTION_VIEW);
        assertArrayEquals(picture, read(view.getData()));
    }

    @Test
    public void deleteAsksThenRemovesThePictureFromTheSimulatorAndThePager() {
        Activity gallery = openGallery();
        // Delete first shows a confirmation dialog, and nothing is removed until its positive
        // button is clicked.
        gallery.findViewById(R.id.gallery_media_delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        // The pager drops from three pages to two, and the simulator loses exactly that file's
        // key, leaving two entries.
        AppHost.runUntil(() -> pager.getAdapter().getCount() == 2);
        assertFalse(simulatorFiles().containsKey("100MEDIA\\DXO_0002.JPG"));
        assertEquals(2, simulatorFiles().size());
    }

    @Test
    public void theCameraStillTakesPhotosAfterOneTakenWithTheShutterIsDeleted() throws Exception {
        Activity capture = AppStartTest.start();
        View shutter = capture.findViewById(R.id.shutter_button_main_action);
        // Two photos are taken; each wait requires the stored count to reach taken and the shutter
        // to be enabled again before the next click. stored copies taken because the lambda needs
        // an effectively final value.
        for (int taken = 1; taken <= 2; taken++) {
            int stored = taken;
            shutter.performClick();
            AppHost.runUntil(() -> simulatorFiles().size() == stored && shutter.isEnabled());
        }
        AppHost.skipStarted(capture);
        capture.findViewById(R.id.capture_toolbar_gallery_button).performClick();
        Activity gallery = AppHost.follow(capture);
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // The pager opens on the newest of the two photos, and that one is deleted.
        gallery.findViewById(R.id.gallery_media_delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.runUntil(() -> pager.getAdapter().getCount() == 1);

        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets one click through per frame
        gallery.findViewById(R.id.gallery_capture_button).performClick();
        // After the delete the simulator holds one file, so a new photo must bring the count back
        // to two.
        AppHost.runUntil(shutter::isEnabled);
        shutter.performClick();
        AppHost.runUntil(() -> simulatorFiles().size() == 2);
    }
}
