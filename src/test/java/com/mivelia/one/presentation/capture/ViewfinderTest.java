/*
 * Robolectric tests of the capture screen's viewfinder gestures and quickview, driving the
 * simulator and reading the results back from its frame parameters and from views drawn into
 * bitmaps. touch sends one-finger events, fling a short vertical swipe, and pinch a two-finger
 * spread built with pointer properties and coordinates. cameraIdle waits on the sticky
 * CommandQueueStateEvent until the camera's queue is not busy, and is called before the tap and
 * before each pinch step. viewfinder returns the fragment in the viewfinder container and is also
 * used by LiveViewTest to tell the live view from the suspend or quickview screens.
 */
package com.mivelia.one.presentation.capture;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorFrameParameters;
import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.CaptureParametersEvent;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.viewfinder.QuickviewFragment;
import com.mivelia.one.presentation.capture.viewfinder.StillLiveviewFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live view's gestures and the quickview, run on the capture screen against the simulator. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewfinderTest {

    @Test
    public void tapFocusesWhereTappedAndTheResetTimerClearsTheFrame() throws Exception {
        Activity capture = AppStartTest.start();
        SimulatorFrameParameters camera = AppHost.service(SimulatorService.class).getSimulatorFrameParameters();
        View viewfinder = capture.findViewById(R.id.capture_viewfinder_layout);
        View frame = capture.findViewById(R.id.still_liveview_focus);
        // A quarter of the way across and down, away from the centre, so the focus frame's
        // position shows it follows the tap.
        float x = viewfinder.getWidth() / 4f, y = viewfinder.getHeight() / 4f;

        // The tap is sent only once the camera's command queue has emptied.
        cameraIdle();
        touch(viewfinder, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(viewfinder, 50, MotionEvent.ACTION_UP, x, y);
        // White while focusing, in the accent colour once focused.
        int focused = capture.getColor(R.color.accent);
        // focusFrame is called again for each comparison, so the condition reads the view as it is
        // drawn at that moment.
        AppHost.runUntil(() -> focusFrame(frame) != null && focusFrame(frame)[2] == focused);
        AppStartTest.save(capture, "viewfinder_focus");
        // The frame is drawn centred on the tap point, within the rounding of focusFrame's centre.
        assertEquals((int) x, focusFrame(frame)[0]);
        assertEquals((int) y, focusFrame(frame)[1]);
        assertEquals("[160, 120, 160, 120]", camera.getFrameParameter("roi"));

        // Advancing the main looper's clock by 15 seconds lets the focus reset timer fire without
        // waiting in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppHost.runUntil(() -> focusFrame(frame) == null);
        assertEquals("[0, 0, 0, 0]", camera.getFrameParameter("roi"));
    }

    @Test
    public void pinchSetsTheZoomWhichTheLiveViewReadsBackWhenItComesAgain() throws Exception {
        AppCompatActivity capture = (AppCompatActivity) AppStartTest.start();
        SimulatorFrameParameters camera = AppHost.service(SimulatorService.class).getSimulatorFrameParameters();
        View viewfinder = capture.findViewById(R.id.capture_viewfinder_layout);
        pinch(viewfinder);
        AppHost.runUntil(() -> camera.getFrameParameter("digital_zoom").equals("1.5"));

        // The live view comes again after the camera idles: it reads the zoom and pinches from there.
        capture.findViewById(R.id.right_bar_idle_button).performClick();
        AppHost.runUntil(() -> !(viewfinder(capture) instanceof StillLiveviewFragment));
        touch(viewfinder, 0, MotionEvent.ACTION_DOWN, 10, 10);
        touch(viewfinder, 50, MotionEvent.ACTION_UP, 10, 10);
        AppHost.runUntil(() -> viewfinder(capture) instanceof StillLiveviewFragment);
        pinch(viewfinder);
        // 2.25 is 1.5 × 1.5: the second pinch scales from the zoom the revived live view read
        // back, not from 1.
        AppHost.runUntil(() -> camera.getFrameParameter("digital_zoom").equals("2.25"));
    }

    @Test
    public void captureParametersReachingTheLiveViewAfterItsViewIsGoneAreIgnored() throws Exception {
        AppCompatActivity capture = (AppCompatActivity) AppStartTest.start();
        // The reference is kept so the fragment can still be called after it has been replaced.
        StillLiveviewFragment still = (StillLiveviewFragment) viewfinder(capture);
        capture.findViewById(R.id.right_bar_idle_button).performClick();
        // Waiting for getView() to be null ensures the fragment's view has been destroyed before
        // the event is delivered.
        AppHost.runUntil(() -> !(viewfinder(capture) instanceof StillLiveviewFragment) && still.getView() == null);

        // The camera's capture parameters, delivered as the event bus does.
        still.onEvent(new CaptureParametersEvent(AppHost.service(CameraService.class).getCaptureParameters()));
    }

    @Test
    public void verticalFlingsShowAndHideTheAdvancedDisplay() throws Exception {
        Activity capture = AppStartTest.start();
        View viewfinder = capture.findViewById(R.id.capture_viewfinder_layout);
        View display = capture.findViewById(R.id.still_liveview_advanced_display);
        assertEquals(View.INVISIBLE, display.getVisibility());

        fling(viewfinder, 1);
        // A translation of 0 means the show animation has finished, not just started.
        AppHost.runUntil(() -> display.getVisibility() == View.VISIBLE && display.getTranslationY() == 0);
        AppStartTest.save(capture, "viewfinder_advanced_display");
        fling(viewfinder, -1);
        AppHost.runUntil(() -> display.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void quickviewShowsThePhotoForTheDurationChosenInTheSettings() throws Exception {
        AppCompatActivity capture = (AppCompatActivity) AppStartTest.start();
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> quickview(capture) != null);
        AppStartTest.save(capture, "viewfinder_quickview");
        assertEquals(320, quickview(capture).getWidth());
        // Two seconds by default.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        AppHost.runUntil(() -> viewfinder(capture) instanceof StillLiveviewFragment);

        // Until touched.
        capture.findViewById(R.id.right_bar_settings_button).performClick();
        Activity settings = AppHost.follow(capture);
        settings.findViewById(R.id.quickview_parameter_duration_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        settings.finish();
        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> quickview(capture) != null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds later the quickview is still shown, so only the touch below can end it.
        assertTrue(viewfinder(capture) instanceof QuickviewFragment);
        touch(capture.findViewById(R.id.capture_viewfinder_layout), 0, MotionEvent.ACTION_DOWN, 10, 10);
        AppHost.runUntil(() -> viewfinder(capture) instanceof StillLiveviewFragment);
    }

    static Fragment viewfinder(AppCompatActivity capture) {
        return capture.getSupportFragmentManager().findFragmentById(R.id.capture_viewfinder_fragment);
    }

    /** The picture the quickview shows, or null. */
    private static Bitmap quickview(Activity capture) {
        ImageView image = capture.findViewById(R.id.capture_quickview_image);
        // Null both when the quickview image is absent and when its drawable is not a
        // BitmapDrawable.
        return image == null || !(image.getDrawable() instanceof BitmapDrawable) ? null
                : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** The centre and colour of the frame the view draws, or null when it draws nothing. */
    private static int[] focusFrame(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view is drawn into a fully transparent bitmap, so any non-zero pixel belongs to the
        // frame.
        view.draw(new Canvas(bitmap));
        // The bounding box starts inverted so the first drawn pixel sets all four sides; colour
        // ends as the last drawn pixel in column-by-column order.
        int left = bitmap.getWidth(), top = bitmap.getHeight(), right = -1, bottom = -1, colour = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != 0) {
                    colour = bitmap.getPixel(x, y);
                    left = Math.min(left, x); right = Math.max(right, x);
                    top = Math.min(top, y); bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays −1 only if nothing was drawn. The centre rounds up: a box from 150 to 169
        // gives (150 + 169 + 1) / 2 = 160.
        return right < 0 ? null : new int[]{(left + right + 1) / 2, (top + bottom + 1) / 2, colour};
    }

    /** Waits until the camera has answered every request. */
    private static void cameraIdle() {
        AppHost.runUntil(() -> !EventBus.getDefault().getStickyEvent(CameraService.CommandQueueStateEvent.class).isBusy());
    }

    private static void touch(View view, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** A quick vertical swipe: down for 1, up for -1. */
    static void fling(View view, int direction) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, 0, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) {
            // Moves at i = 1 to 4 and the UP at i = 5 step 20 pixels each, 100 in all, at
            // 10-millisecond intervals.
            touch(view, 10 * i, i < 5 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y + direction * 20 * i);
        }
    }

    /** Two fingers spread apart, from 200 to 300 to 450 pixels: a 1.5 zoom once the pinch began. */
    private static void pinch(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        ids[0].toolType = ids[1].toolType = MotionEvent.TOOL_TYPE_FINGER;
        // The pointer index 1 is shifted into the action's index bits, so the second finger is the
        // one going down and later up.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT};
        // With centre x, a span of 300 puts the fingers at x − 150 and x + 150; the last span
        // repeats 450 for the POINTER_UP event.
        float[] spans = {200, 300, 450, 450};
        cameraIdle();
        // The first finger lands at x − 100, where the span of 200 in the first two-finger event
        // places it.
        touch(view, 0, MotionEvent.ACTION_DOWN, x - 100, y);
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - spans[i] / 2;
            at[1].x = x + spans[i] / 2;
            at[0].y = at[1].y = y;
            cameraIdle();
            // Two pointers, with zero meta and button state, precision 1 on both axes, and zero
            // device, edge flags, source and flags.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 10 * (i + 1), actions[i], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The remaining finger lifts at x − 225, where the final span of 450 left it, after the
        // last two-finger event at time 40.
        touch(view, 60, MotionEvent.ACTION_UP, x - 225, y);
    }
}
