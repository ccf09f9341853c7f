package com.mivelia.one.presentation.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.appmenu.ConnectedAppMenuActivity;
import com.mivelia.one.presentation.gallery.mediascreen.GalleryMediaScreenFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the gallery from the capture toolbar on the simulator's pictures and browses them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryBrowseTest {

    static final int[] COLORS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};

    /** Launches the app with pictures of COLORS on the simulator, the last one newest, and returns the capture screen. */
    public static Activity startWithPictures() {
        Activity main = AppStartTest.launch();
        AppHost.runUntil(() -> AppHost.service(SimulatorService.class) != null);
        SimulatorMedias medias = AppHost.service(SimulatorService.class).getSimulatorMedias();
        for (int i = 0; i < COLORS.length; i++) {
            SimulatorMedias.SimulatorMediaFile file = medias.new SimulatorMediaFile();
            file.content = jpeg(COLORS[i]);
            file.date = new Date(1_700_000_000_000L + i * 60_000L);
            medias.getFiles().put("100MEDIA\\DXO_000" + i + ".JPG", file);
        }
        return AppHost.follow(main);
    }

    /**
     * The app of an earlier test in this JVM is never torn down; its objects stay subscribed to the
     * default EventBus and would answer this test's events, FileProvider keeps its folders and
     * ButterKnife may still wait to take clicks.
     * Each test drops them.
     */
    /** Clicks the capture toolbar's gallery button once it shows the last picture, and follows to the gallery. */
    public static Activity openGallery(Activity capture) {
        ImageButton galleryButton = capture.findViewById(R.id.capture_toolbar_gallery_button);
        AppHost.runUntil(() -> shows(COLORS[COLORS.length - 1], galleryButton));
        AppHost.skipStarted(capture);
        galleryButton.performClick();
        return AppHost.follow(capture);
    }

    static final int SCREENNAIL_COLOR = 0xFFFFFF00;

    /**
     * A picture as the camera writes it: a JPEG of that colour whose MPF segment (APP2) names a
     * second, smaller JPEG appended to it, the screennail, here yellow.
     */
    static byte[] jpeg(int color) {
        byte[] main = compress(color, 320, 240);
        byte[] screennail = compress(SCREENNAIL_COLOR, 160, 120);
        ByteBuffer app2 = ByteBuffer.allocate(2 + 2 + 4 + 8 + 2 + 2 * 12 + 4 + 32).order(ByteOrder.LITTLE_ENDIAN);
        app2.put((byte) 0xFF).put((byte) 0xE2).put((byte) 0).put((byte) (app2.capacity() - 2)).put("MPF\0".getBytes());
        app2.put("II".getBytes()).putShort((short) 42).putInt(8).putShort((short) 2);
        app2.putShort((short) 0xB001).putShort((short) 4).putInt(1).putInt(2);
        app2.putShort((short) 0xB002).putShort((short) 7).putInt(32).putInt(8 + 2 + 2 * 12 + 4).putInt(0);
        int screennailAt = 2 + app2.capacity() + main.length - 2;
        app2.putInt(0).putInt(main.length).putInt(0).putInt(0);
        app2.putInt(0).putInt(screennail.length).putInt(screennailAt - (2 + 4 + 4)).putInt(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(main, 0, 2);
        out.write(app2.array(), 0, app2.capacity());
        out.write(main, 2, main.length - 2);
        out.write(screennail, 0, screennail.length);
        return out.toByteArray();
    }

    /** A JPEG of that colour, but for its right quarter, red (which panning a zoomed picture shows). */
    static byte[] compress(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Paint red = new Paint();
        red.setColor(COLORS[0]);
        new Canvas(bitmap).drawRect(width * 3 / 4f, 0, width, height, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Whether the view shows a bitmap of about that colour in its middle. */
    static boolean shows(int color, ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return near(color, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    public static boolean near(int color, int pixel) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((color >> shift & 0xFF) - (pixel >> shift & 0xFF)) > 8) return false;
        }
        return true;
    }

    @Test
    public void galleryOpensOnTheLastPictureAndTogglesToThumbnails() throws Exception {
        Activity gallery = openGallery(startWithPictures());
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals(2, pager.getCurrentItem());
        AppStartTest.save(gallery, "gallery-media");

        gallery.findViewById(R.id.gallery_thumbnails_button).performClick();
        AppHost.runUntil(() -> gallery.findViewById(R.id.gallery_thumbnail_placeholder) != null);
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_thumbnail_placeholder).getParent().getParent();
        assertEquals(5, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        AppHost.runUntil(() -> {
            for (int i = 0; i < 3; i++) {
                RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
                if (holder == null || !shows(COLORS[i], holder.itemView.findViewById(R.id.gallery_thumbnail_placeholder))) return false;
            }
            return true;
        });
        AppStartTest.save(gallery, "gallery-thumbnails");

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.runUntil(() -> gallery.findViewById(R.id.gallery_media_view_pager) != null);
        ViewPager pager2 = gallery.findViewById(R.id.gallery_media_view_pager);
        AppHost.runUntil(() -> pager2.getAdapter() != null && pager2.getAdapter().getCount() == 3);
        assertEquals(0, pager2.getCurrentItem());

        gallery.findViewById(R.id.gallery_menu_button).performClick();
        assertEquals(ConnectedAppMenuActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife lets one click through per frame
        gallery.findViewById(R.id.gallery_capture_button).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void thumbnailsScreenKeepsItsButtonHiddenWhenRecreated() throws Exception {
        Activity gallery = openGallery(startWithPictures());
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        gallery.findViewById(R.id.gallery_thumbnails_button).performClick();
        AppHost.runUntil(() -> gallery.findViewById(R.id.gallery_thumbnail_placeholder) != null);
        assertEquals(View.INVISIBLE, gallery.findViewById(R.id.gallery_thumbnails_button).getVisibility());

        // The screen is rotated: the thumbnails screen is restored, its button stays hidden.
        Activity rotated = AppHost.controller(gallery).recreate().get();
        AppHost.runUntil(() -> rotated.findViewById(R.id.gallery_thumbnail_placeholder) != null);
        assertEquals(View.INVISIBLE, rotated.findViewById(R.id.gallery_thumbnails_button).getVisibility());
    }

    @Test
    public void aTapOnARotatedMediaScreenStillSwitchesToFullscreen() throws Exception {
        Activity gallery = openGallery(startWithPictures());
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

        AppCompatActivity rotated = (AppCompatActivity) AppHost.controller(gallery).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The picture's page reports a single tap to the media screen.
        ((GalleryMediaScreenFragment) rotated.getSupportFragmentManager().findFragmentById(R.id.gallery_fragment)).onTap();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, rotated.findViewById(R.id.gallery_toolbar).getVisibility());
    }

    @Test
    public void pagingToAPictureGoneFromTheMediaListShowsItsPage() throws Exception {
        Activity gallery = openGallery(startWithPictures());
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2);

        // The first picture leaves the media list (as when the camera goes away) before the pager hears of it.
        MediaManager.INSTANCE.remove(MediaManager.INSTANCE.getKeys()[0]);
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
    }
}
