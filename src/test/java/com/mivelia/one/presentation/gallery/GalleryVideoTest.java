/*
 * Tests video pages and playback against the camera simulator. The first test adds a MOV/THM pair
 * to the simulator's files, checks that the video page shows the thumbnail colour, and checks that
 * Play opens the player. The player must then open a camera file of the movie's exact size, as
 * seen by Opened listening for OpenFileEvent on the default EventBus. The second test registers a
 * pass-through motion JPEG decoder and records one video in each of two capture modes. It then
 * plays both, reading the player's frame rate by reflection and checking that the slow motion
 * button shows only above 30 fps.
 */
package com.mivelia.one.presentation.gallery;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.camera.simulator.objects.SimulatorMovie;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;

import com.mivelia.infrastructure.camera.OpenFileEvent;
import com.mivelia.one.presentation.gallery.mediascreen.videoplayer.VideoPlayerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A video's page, and its playing from the camera through the app's data source and renderers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryVideoTest {

    /**
     * Opaque magenta, used as the frame colour so the video page can be told apart from the
     * pictures.
     */
    private static final int VIDEO_COLOR = 0xFFFF00FF;

    /** The files that the app opens on the camera, by size. */
    public static class Opened {
        /**
         * Sizes are appended in event order; the test only checks whether a size is present.
         */
        final List<Long> sizes = new ArrayList<>();

        @Subscribe
        public void onEvent(OpenFileEvent event) {
            sizes.add(event.getFileSize());
        }
    }

    /** The device has a motion JPEG decoder (here each frame is handed on as it is). */
    private static void addDecoder() {
        // Lists a "video/mjpeg" codec at 640x480 with empty profile and colour format lists, so a
        // lookup for that MIME type finds a decoder.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mjpeg").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/mjpeg", 640, 480)).setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).setColorFormats(new int[0]).build()).build());
        // 1 << 20 is 1,048,576 bytes for both input and output buffers, and the lambda copies each
        // input buffer to the output unchanged.
        ShadowMediaCodec.addDecoder("video/mjpeg", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    @Test
    public void videoPageShowsItsScreennailAndPlaysFromTheCamera() throws Exception {
        Activity capture = GalleryBrowseTest.startWithPictures();
        SimulatorMedias medias = AppHost.service(SimulatorService.class).getSimulatorMedias();
        byte[] frame = GalleryBrowseTest.compress(VIDEO_COLOR, 160, 120);
        byte[] movie = SimulatorMovie.encode(frame, 60000);
        // Both files share the name DXO_0003 and the same date. The pager then has four pages
        // instead of the three pictures alone, so the pair forms one page.
        for (String name : new String[]{"MOV", "THM"}) {
            SimulatorMedias.SimulatorMediaFile file = medias.new SimulatorMediaFile();
            file.content = name.equals("MOV") ? movie : frame;
            file.date = new Date(1_800_000_000_000L);
            medias.getFiles().put("100MEDIA\\DXO_0003." + name, file);
        }
        Activity gallery = GalleryBrowseTest.openGallery(capture);
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4 && pager.getCurrentItem() == 3);
        // A one-element array lets the lambda store the page it found for use after the wait.
        View[] page = new View[1];
        AppHost.runUntil(() -> (page[0] = videoPage(pager)) != null
                && GalleryBrowseTest.shows(VIDEO_COLOR, page[0].findViewById(R.id.gallery_video)));
        AppStartTest.save(gallery, "gallery-video");

        Opened opened = new Opened();
        // Registered before Play is clicked, so the open event cannot be missed.
        EventBus.getDefault().register(opened);
        page[0].findViewById(R.id.gallery_video_play_button).performClick();
        Activity player = AppHost.follow(gallery);
        assertTrue(player instanceof VideoPlayerActivity);
        // The player opening a file of exactly the movie's length shows it reads the whole movie
        // from the camera.
        AppHost.runUntil(() -> opened.sizes.contains((long) movie.length));
        AppStartTest.save(player, "video-player");

        player.findViewById(R.id.exo_close).performClick();
        assertTrue(player.isFinishing());
    }

    /** The pager's current page when it shows a video. */
    private static View videoPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page must be the current one (its left edge at the scroll offset) and must hold
            // a video view; any other page is skipped.
            if (page.getLeft() == pager.getScrollX() && page.findViewById(R.id.gallery_video) != null) return page;
        }
        return null;
    }

    /** Records a video in the capture mode of that button, from the capture mode screen and the shutter. */
    private static void record(Activity capture, int modeButton, String mode) {
        Map<String, String> settings = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        // The count taken before recording is the base for the wait at the end.
        int files = AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles().size();
        capture.findViewById(R.id.right_bar_capture_mode_button).performClick();
        // The capture mode screen is opened from the capture activity and followed so its mode
        // button can be clicked.
        AppHost.follow(capture).findViewById(modeButton).performClick();
        // Waits until the simulator's shooting_mode setting takes the expected value before
        // pressing the shutter.
        AppHost.runUntil(() -> settings.get("shooting_mode").equals(mode));
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> capture.findViewById(R.id.video_recording_time) != null
                && capture.findViewById(R.id.video_recording_time).isShown());
        capture.findViewById(R.id.video_recording_stop_button).performClick();
        // The simulator's file count must grow by two for the recording to count as stored.
        AppHost.runUntil(() -> AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles().size() == files + 2);
    }

    /** Plays the video on the pager's current page and returns the frame rate that the player found. */
    private static VideoPlayerActivity play(Activity gallery, ViewPager pager) throws InterruptedException {
        View[] page = new View[1];
        AppHost.runUntil(() -> (page[0] = videoPage(pager)) != null);
        page[0].findViewById(R.id.gallery_video_play_button).performClick();
        VideoPlayerActivity player = (VideoPlayerActivity) AppHost.follow(gallery);
        // mFrameRate is read by reflection and stays 0 until the player has found the rate.
        AppHost.runUntil(() -> ReflectionHelpers.<Float>getField(player, "mFrameRate") > 0);
        Thread.sleep(100); // the rate is kept just before the screen's update is posted
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    @Test
    public void slowMotionButtonShowsForAVideoRecordedAbove30FpsOnly() throws Exception {
        addDecoder();
        Activity capture = AppStartTest.start();
        record(capture, R.id.capture_mode_video_auto_button, "video_auto");
        record(capture, R.id.capture_mode_slowmotion_button, "slow_motion");
        AppHost.skipStarted(capture);
        capture.findViewById(R.id.capture_toolbar_gallery_button).performClick();
        Activity gallery = AppHost.follow(capture);
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        // Two recordings give two pages, and the gallery opens on the second.
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.getCurrentItem() == 1);

        // The two videos were recorded within the same second: their order in the pager is not known.
        Set<Integer> rates = new HashSet<>();
        // Item 1 is visited first and then item 0, each selected without animation. Back returns
        // to the gallery between plays.
        for (int item : new int[]{1, 0}) {
            pager.setCurrentItem(item, false);
            VideoPlayerActivity player = play(gallery, pager);
            float rate = ReflectionHelpers.getField(player, "mFrameRate");
            rates.add(Math.round(rate));
            // The slow motion button must be visible above 30 fps and gone otherwise.
            assertEquals(rate > 30 ? View.VISIBLE : View.GONE, player.findViewById(R.id.exo_slow_motion).getVisibility());
            player.onBackPressed();
        }
        // Rates are rounded into a set, so the check holds whichever page holds which video.
        assertEquals(new HashSet<>(Arrays.asList(30, 60)), rates);
    }
}
