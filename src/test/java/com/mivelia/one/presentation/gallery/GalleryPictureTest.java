/*
 * Tests the picture page's stepwise loading and its gestures by drawing the current page's image
 * view into a bitmap and sampling pixel colours. Helpers build double taps, drags and a two-finger
 * pinch as raw MotionEvents sent to the pager. Between events they advance the main looper's
 * clock, which is also the source of the event timestamps. The single test waits on colours in
 * order: the load steps, a black top edge, the zoom filling that edge, a pan to another quarter, a
 * fling back, a zoom out and a pinch back in.
 */
package com.mivelia.one.presentation.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static com.mivelia.one.presentation.gallery.GalleryBrowseTest.COLORS;
import static com.mivelia.one.presentation.gallery.GalleryBrowseTest.SCREENNAIL_COLOR;
import static com.mivelia.one.presentation.gallery.GalleryBrowseTest.near;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The picture page: thumbnail, screennail, then the whole JPEG; double tap zooms in and back, drag pans, fling, pinch zooms. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPictureTest {

    /** The pixel that the current page's picture view draws at (x, y), in fractions of its size. */
    private static int pixel(ViewPager pager, float x, float y) {
        // The current page is the child whose left edge equals the pager's scroll offset.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        View picture = page == null ? null : page.findViewById(R.id.gallery_image);
        // Returns 0 while the view is missing or not yet laid out, so runUntil simply keeps
        // polling.
        if (picture == null || picture.getWidth() == 0) return 0;
        Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        picture.draw(new Canvas(bitmap));
        // Fractions are scaled by size minus one, so 1.0 hits the last pixel. For example, with a
        // width of 1080, x = 0.5 gives column 539.
        return bitmap.getPixel((int) (x * (bitmap.getWidth() - 1)), (int) (y * (bitmap.getHeight() - 1)));
    }

    private static void doubleTap(View view) {
        // Two down/up pairs at the centre, 50 ms apart. idleFor moves the clock forward, so each
        // pair gets a fresh uptime and the spacing between taps is real time.
        for (int i = 0; i < 2; i++) {
            long time = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** A one-finger drag across the middle by dx pixels, in that many moves that far apart in time. */
    private static void drag(View view, int dx, int moves, int millis) {
        // The drag starts dx/2 before the centre so that it ends dx/2 past it. For example, with
        // width 1000 and dx -900, x goes from 950 to 50.
        float x = view.getWidth() / 2f - dx / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= moves; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
            // Each move advances an equal share of dx, dx * i / moves, after millis of clock time,
            // so fewer, shorter steps make a faster gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / (float) moves, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /** Two fingers on the middle moving apart vertically. */
    private static void pinchOut(View view) {
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The two pointers need distinct ids, 0 and 1.
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 12; step++) {
            for (int i = 0; i < 2; i++) {
                at[i].x = view.getWidth() / 2f;
                // The fingers sit at the centre ± (20 + 10 * step) pixels vertically, so the gap
                // on each side grows from 20 to 140 over the 13 steps.
                at[i].y = view.getHeight() / 2f + (i == 0 ? -1 : 1) * (20 + 10 * step);
            }
            long now = SystemClock.uptimeMillis();
            // The first finger goes down alone with a one-pointer ACTION_DOWN. The second finger
            // is then added at pointer index 1; steps 1 to 11 are moves, step 12 lifts index 1,
            // and a one-pointer ACTION_UP ends the gesture.
            if (step == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : step == 12 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, now, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void pictureLoadsInThreeStepsZoomsPansAndFlings() throws Exception {
        Activity gallery = GalleryBrowseTest.openGallery(GalleryBrowseTest.startWithPictures());
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);

        // Thumbnail, then screennail, then the whole JPEG, each seen at the centre pixel. Black
        // near the top edge shows the picture does not yet reach that edge.
        AppHost.runUntil(() -> near(COLORS[2], pixel(pager, 0.5f, 0.5f)));
        AppHost.runUntil(() -> near(SCREENNAIL_COLOR, pixel(pager, 0.5f, 0.5f)));
        AppHost.runUntil(() -> near(COLORS[2], pixel(pager, 0.5f, 0.5f)));
        AppHost.runUntil(() -> near(0xFF000000, pixel(pager, 0.5f, 0.02f)));

        doubleTap(pager);
        // After the double tap the picture colour reaches the top edge, showing it is zoomed in.
        AppHost.runUntil(() -> near(COLORS[2], pixel(pager, 0.5f, 0.02f)));
        AppStartTest.save(gallery, "gallery-zoomed");

        // A slow drag pans to the red quarter; a quick one the other way flings back.
        drag(pager, -pager.getWidth() * 9 / 10, 20, 16);
        AppHost.runUntil(() -> near(COLORS[0], pixel(pager, 0.5f, 0.5f)));
        drag(pager, pager.getWidth() / 8, 2, 5);
        AppHost.runUntil(() -> near(COLORS[2], pixel(pager, 0.5f, 0.5f)));

        doubleTap(pager);
        // The second double tap zooms back out, so the top edge turns black again.
        AppHost.runUntil(() -> near(0xFF000000, pixel(pager, 0.5f, 0.02f)));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the zoom animation ends
        // At 20% of the height the unzoomed page is still black, and the pinch must bring the
        // picture colour there.
        assertTrue(near(0xFF000000, pixel(pager, 0.5f, 0.2f)));
        pinchOut(pager);
        AppHost.runUntil(() -> near(COLORS[2], pixel(pager, 0.5f, 0.2f)));
    }

}
