package com.mivelia.one.presentation.gallery;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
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

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** A video's page, and its playing from the camera through the app's data source and renderers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryVideoTest {

    private static final int VIDEO_COLOR = 0xFFFF00FF;

    /** The files that the app opens on the camera, by size. */
    public static class Opened {
        final List<Long> sizes = new ArrayList<>();

        @Subscribe
        public void onEvent(OpenFileEvent event) {
            sizes.add(event.getFileSize());
        }
    }

    private static ByteBuffer box(String type, byte[]... contents) {
        int size = 8;
        for (byte[] content : contents) size += content.length;
        ByteBuffer box = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
        for (byte[] content : contents) box.put(content);
        return box;
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length);
        for (int value : values) buffer.putInt(value);
        return buffer.array();
    }

    /** A QuickTime movie of MJPEG frames at that frame rate: the frames in mdat, then moov. */
    static byte[] movie(int frameRate, byte[]... frames) {
        ByteArrayOutputStream mdat = new ByteArrayOutputStream();
        int[] sizes = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            mdat.write(frames[i], 0, frames[i].length);
            sizes[i] = frames[i].length;
        }
        byte[] entry = ByteBuffer.allocate(86).putInt(86).put("jpeg".getBytes()).putShort(32, (short) 160).putShort(34, (short) 120).array();
        ByteBuffer stsz = ByteBuffer.allocate(12 + 4 * frames.length).putInt(0).putInt(0).putInt(frames.length);
        for (int size : sizes) stsz.putInt(size);
        byte[] stbl = box("stbl",
                box("stsd", ints(0, 1), entry).array(),
                box("stts", ints(0, 1, frames.length, 1)).array(),
                box("stsz", stsz.array()).array(),
                box("stsc", ints(0, 1, 1, frames.length, 1)).array(),
                box("stco", ints(0, 1, 8)).array()).array();
        byte[] mdia = box("mdia",
                box("mdhd", ints(0, 0, 0, frameRate, frames.length, 0)).array(),
                box("hdlr", ints(0, 0), "vide".getBytes(), ints(0, 0, 0)).array(),
                box("minf", stbl).array()).array();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] mdatBox = box("mdat", mdat.toByteArray()).array();
        byte[] moov = box("moov", box("trak", mdia).array()).array();
        file.write(mdatBox, 0, mdatBox.length);
        file.write(moov, 0, moov.length);
        return file.toByteArray();
    }

    @Test
    public void videoPageShowsItsScreennailAndPlaysFromTheCamera() throws Exception {
        Activity capture = GalleryBrowseTest.startWithPictures();
        SimulatorMedias medias = AppHost.service(SimulatorService.class).getSimulatorMedias();
        byte[] frame = GalleryBrowseTest.compress(VIDEO_COLOR, 160, 120);
        byte[] movie = movie(60, frame, frame, frame, frame);
        for (String name : new String[]{"MOV", "THM"}) {
            SimulatorMedias.SimulatorMediaFile file = medias.new SimulatorMediaFile();
            file.content = name.equals("MOV") ? movie : frame;
            file.date = new Date(1_800_000_000_000L);
            medias.getFiles().put("100MEDIA\\DXO_0003." + name, file);
        }
        Activity gallery = GalleryBrowseTest.openGallery(capture);
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4 && pager.getCurrentItem() == 3);
        View[] page = new View[1];
        AppHost.runUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page[0] = pager.getChildAt(i);
            }
            return page[0] != null && page[0].findViewById(R.id.gallery_video) != null
                    && GalleryBrowseTest.shows(VIDEO_COLOR, page[0].findViewById(R.id.gallery_video));
        });
        AppStartTest.save(gallery, "gallery-video");

        Opened opened = new Opened();
        EventBus.getDefault().register(opened);
        page[0].findViewById(R.id.gallery_video_play_button).performClick();
        Activity player = AppHost.follow(gallery);
        assertTrue(player instanceof VideoPlayerActivity);
        AppHost.runUntil(() -> opened.sizes.contains((long) movie.length));
        AppStartTest.save(player, "video-player");

        player.findViewById(R.id.exo_close).performClick();
        assertTrue(player.isFinishing());
    }
}
