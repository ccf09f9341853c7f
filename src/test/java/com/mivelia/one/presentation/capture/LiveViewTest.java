/*
 * Robolectric tests that start the app on the camera simulator and check the live view by
 * comparing what the shadowed surfaces last received with frames rebuilt from the simulator's
 * settings. frame decodes the simulator's JPEG for a settings map, shows fits that frame into the
 * viewfinder's size and compares every pixel, and lens samples the magnifier's lens on a 10 by 10
 * grid. Other tests count posted surface frames or FramePacketEvents on the default EventBus to
 * tell whether frames stop and resume. Waits go through AppHost.runUntil and AppHost.runFor.
 */
package com.mivelia.one.presentation.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorJpeg;
import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.communication.FramePacketEvent;
import com.mivelia.infrastructure.stream.ViewfinderService;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.picker.FocusPicker;
import com.mivelia.one.presentation.capture.viewfinder.StillLiveviewFragment;
import com.mivelia.one.presentation.capture.viewfinder.SuspendFragment;
import com.mivelia.one.presentation.capture.viewfinderoverlay.MagnifierView;
import com.mivelia.one.presentation.gallery.GalleryBrowseTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The simulator's live view on the capture screen's viewfinder and magnifier. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.class, AppHost.Surface.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveViewTest {

    @Test
    public void theViewfinderShowsTheSimulatorsPicture() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        assertTrue(shows(capture.findViewById(R.id.capture_viewfinder_surface), frame(simulator)));
    }

    @Test
    public void aSettingChangedOnTheCameraShowsInALaterFrame() throws Exception {
        Activity capture = AppStartTest.start();
        SurfaceView viewfinder = capture.findViewById(R.id.capture_viewfinder_surface);
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        // The map is read into a bitmap once before the pick and again after it, so the two
        // expected pictures bracket the aperture change.
        Bitmap before = frame(simulator);
        CapturePickersTest.mode(capture, R.id.capture_mode_m_button);
        CapturePickersTest.pick(capture, simulator, R.id.capture_toolbar_aperture_button, Setting.APERTURE, 0.75f);
        Bitmap after = frame(simulator);
        // Waiting for the new frame first matters: the final check that the old one is gone only
        // proves something if the two frames differ pixel for pixel.
        AppHost.runUntil(() -> shows(viewfinder, after));
        AppStartTest.save(capture, "liveview_setting");
        assertFalse(shows(viewfinder, before));
    }

    @Test
    public void idleStopsTheFramesAndWakingTheCameraSendsThemAgain() throws Exception {
        AppCompatActivity capture = (AppCompatActivity) AppStartTest.start();
        SurfaceView viewfinder = capture.findViewById(R.id.capture_viewfinder_surface);
        capture.findViewById(R.id.right_bar_idle_button).performClick();
        AppHost.runUntil(() -> ViewfinderTest.viewfinder(capture) instanceof SuspendFragment);
        // The frames already on their way arrive, then none for a while.
        AppHost.runFor(1000);
        // This count is taken only after the one-second settle, so frames already in flight when
        // idling began are included and cannot break the equality below.
        int posted = AppHost.Surface.posted(viewfinder);
        AppHost.runFor(2000);
        assertEquals(posted, AppHost.Surface.posted(viewfinder));

        // A touch down on the suspend fragment's view wakes the camera; awaitFrame then waits for
        // a post beyond the count recorded while idle.
        ViewfinderTest.viewfinder(capture).getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHost.runUntil(() -> ViewfinderTest.viewfinder(capture) instanceof StillLiveviewFragment);
        AppHost.Surface.awaitFrame(viewfinder, posted);
    }

    @Test
    public void theMagnifierShowsTheFrameWhileTheManualFocusIsDragged() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        CapturePickersTest.pick(capture, simulator, R.id.capture_toolbar_focus_button, Setting.STILL_FOCUS_MODE, 1f);
        FocusPicker mf = capture.findViewById(R.id.capture_mf_picker);
        AppHost.runUntil(() -> mf.isShown() && !capture.findViewById(R.id.capture_picker_view).isShown());
        MagnifierView magnifier = capture.findViewById(R.id.capture_viewfinder_magnifier);
        // The expected frame's pixel at (5, 5), near its top-left corner, is the colour the lens
        // is compared against.
        int background = frame(simulator).getPixel(5, 5);
        // Until the focus is dragged its frames are drawn clear.
        AppHost.Surface.awaitFrame(magnifier, AppHost.Surface.posted(magnifier));
        assertEquals(0, lens(magnifier, background));

        // The touch sets a distance, which the frames show in their colour.
        mf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, mf.getWidth() / 4f, mf.getHeight() / 4f, 0));
        // The lens shows the frame enlarged: mostly its background, around a part of its text.
        AppHost.runUntil(() -> lens(magnifier, frame(simulator).getPixel(5, 5)) > 50);
        AppStartTest.save(capture, "liveview_magnifier");
        // Outside the lens the magnifier's surface stays fully transparent, so its corner pixel
        // reads 0.
        assertEquals(0, AppHost.Surface.frame(magnifier).getPixel(0, 0));
        // Lifting the finger ends the drag so the picker is not left mid-gesture.
        mf.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, mf.getWidth() / 4f, mf.getHeight() / 4f, 0));
    }

    @Test
    public void aMagnifierDragCancelledByTheScreenShrinksItAndItFadesOut() throws Exception {
        Activity capture = AppStartTest.start();
        MagnifierView magnifier = capture.findViewById(R.id.capture_viewfinder_magnifier);
        RectF normal = new RectF();
        // export copies the current destination rectangle into the RectF, giving the size before
        // any drag.
        magnifier.getDestination().export(normal);

        // A drag on the magnifier enlarges it; a parent taking the gesture sends CANCEL in place of UP.
        float x = normal.centerX(), y = normal.centerY();
        magnifier.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        magnifier.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x + 10, y + 10, 0));
        // The MOVE after DOWN is what makes the magnifier show; the test waits for that before
        // cancelling.
        AppHost.runUntil(() -> magnifier.isShown());
        magnifier.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_CANCEL, x + 10, y + 10, 0));
        AppHost.runFor(2000);
        RectF after = new RectF();
        magnifier.getDestination().export(after);
        // After the two seconds the width must be back exactly to the starting width, with no
        // tolerance.
        assertEquals(normal.width(), after.width(), 0f);
        assertEquals(View.GONE, magnifier.getVisibility());
    }

    @Test
    public void theGalleryStopsTheFramesAndBackOnTheCaptureScreenTheyComeAgain() throws Exception {
        Activity capture = GalleryBrowseTest.startWithPictures();
        Frames frames = new Frames();
        EventBus.getDefault().register(frames);
        // Frames counts only packets that arrive after it registers, so the wait ensures the
        // stream is running before the gallery opens.
        AppHost.runUntil(() -> frames.count > 0);

        // As Android's activity manager does: the gallery covers the capture screen, which stops.
        Activity gallery = GalleryBrowseTest.openGallery(capture);
        AppHost.controller(capture).pause().stop();
        AppHost.runFor(1000);
        // Sampled after a one-second settle so packets already sent before the stop are counted;
        // the next two seconds must add none.
        int count = frames.count;
        AppHost.runFor(2000);
        assertEquals(count, frames.count);

        // Its capture button ends it, and the capture screen comes back.
        gallery.findViewById(R.id.gallery_capture_button).performClick();
        assertTrue(gallery.isFinishing());
        // restart then resume replays the callbacks the capture screen gets when the gallery
        // finishes and it comes back to the front.
        AppHost.controller(capture).restart().resume();
        AppHost.runUntil(() -> frames.count > count);
    }

    @Test
    public void theViewfinderServiceDestroyedBeforeItHadItsViewsLeavesNoDecoder() throws Exception {
        Activity main = AppStartTest.launch();
        // The main activity asking to start its next activity marks the point where the capture
        // screen would be launched.
        AppHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The capture screen binds the service and unbinds it before the views were handed over.
        AppHost.bind(ViewfinderService.class);
        // Binding the service alone registers a FramePacketEvent subscriber, and onDestroy must
        // remove it even though no views were ever handed over.
        assertTrue(EventBus.getDefault().hasSubscriberForEvent(FramePacketEvent.class));
        AppHost.service(ViewfinderService.class).onDestroy();
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(FramePacketEvent.class));
    }

    /** Counts the frame packets the app receives. */
    public static class Frames {
        int count;

        @Subscribe
        public void onEvent(FramePacketEvent event) {
            // Incremented once for each FramePacketEvent the default EventBus delivers to this
            // subscriber.
            count++;
        }
    }

    /** How many in a hundred points of the magnifier's lens show about that colour. */
    private static int lens(MagnifierView magnifier, int colour) {
        Bitmap shown = AppHost.Surface.frame(magnifier);
        RectF lens = new RectF();
        magnifier.getDestination().export(lens);
        int near = 0;
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 10; j++) {
                // Each point is the centre of one of 10 by 10 cells; for a lens from left 20 and
                // 100 wide, i = 0 gives 20 + 100 × 0.5 / 10 = 25 and i = 9 gives 115.
                int x = (int) (lens.left + lens.width() * (i + 0.5f) / 10), y = (int) (lens.top + lens.height() * (j + 0.5f) / 10);
                // near allows a difference of up to 8 in each of red, green and blue and ignores
                // alpha.
                near += GalleryBrowseTest.near(colour, shown.getPixel(x, y)) ? 1 : 0;
            }
        }
        return near;
    }

    /** The frame the simulator sends for these settings. */
    private static Bitmap frame(Map<String, String> settings) {
        byte[] jpeg = SimulatorJpeg.frame(settings);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** Whether the viewfinder shows that frame, fitted in it and centred, pixel for pixel. */
    private static boolean shows(SurfaceView viewfinder, Bitmap frame) {
        Bitmap shown = AppHost.Surface.frame(viewfinder);
        // Null until the surface has received a frame, so runUntil keeps waiting.
        if (shown == null) return false;
        // The frame is scaled to fit, keeping its ratio: a 320 by 240 frame in an 800 by 480 view
        // gives scale min(2.5, 2) = 2, a 640 by 480 rectangle at left (800 − 640) / 2 = 80, top 0.
        float scale = Math.min((float) shown.getWidth() / frame.getWidth(), (float) shown.getHeight() / frame.getHeight());
        int width = (int) (frame.getWidth() * scale), height = (int) (frame.getHeight() * scale);
        Rect fitted = new Rect((shown.getWidth() - width) / 2, (shown.getHeight() - height) / 2, 0, 0);
        fitted.right = fitted.left + width;
        fitted.bottom = fitted.top + height;
        Bitmap expected = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
        // The expected picture is drawn with the same fitting, so only pixels inside the fitted
        // rectangle are compared and the bars around it are never checked.
        new Canvas(expected).drawBitmap(frame, null, fitted, null);
        int differ = 0;
        for (int x = fitted.left; x < fitted.right; x++) {
            for (int y = fitted.top; y < fitted.bottom; y++) {
                differ += shown.getPixel(x, y) != expected.getPixel(x, y) ? 1 : 0;
            }
        }
        // A single differing pixel makes the frame count as not shown.
        return differ == 0;
    }
}
