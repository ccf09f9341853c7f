/*
 * Tests the capture screen's controls against the camera simulator, reading the simulator's
 * settings map to see what the app sent. `pick` opens a toolbar button's wheel, taps it at a
 * fraction of its height, and waits for both the simulator value and the button's label to change.
 * `mode` switches the capture mode first where a control needs it. The tests cover the wheels, the
 * manual focus picker's drag, hyperfocal and macro icons, a cancelled drag, the video focus
 * toggle, the EV ruler's marker and the volume key shutter.
 */
package com.mivelia.one.presentation.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.camera.simulator.protocol.utils.SettingUtils;
import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.generated.request.FocusMode;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.picker.FocusPicker;
import com.mivelia.one.presentation.capture.toolbar.CaptureToolbarButton;
import com.mivelia.one.presentation.utils.camera.CaptureParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The capture toolbar's pickers, the manual focus picker, the EV ruler and the volume keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapturePickersTest {

    @Test
    public void eachPickerSetsItsValueOnTheSimulatorAndShowsItOnItsButton() throws Exception {
        // The map holds the simulator's settings under the simulator's own key names, and the
        // waits read it as settings change.
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        // P mode enables the P shift, EV, metering, white balance and focus wheels; M mode, below,
        // enables shutter speed and aperture.
        mode(capture, R.id.capture_mode_p_button);
        pick(capture, simulator, R.id.capture_toolbar_p_shift_button, Setting.P_SHIFT, 0.75f);
        pick(capture, simulator, R.id.capture_toolbar_ev_bias_button, Setting.EV_BIAS, 0.75f);
        pick(capture, simulator, R.id.capture_toolbar_metering_button, Setting.METERING, 0.75f);
        pick(capture, simulator, R.id.capture_toolbar_wb_button, Setting.WHITE_BALANCE_MODE, 0.75f);
        pick(capture, simulator, R.id.capture_toolbar_focus_button, Setting.STILL_FOCUS_MODE, 0.75f);
        mode(capture, R.id.capture_mode_m_button);
        pick(capture, simulator, R.id.capture_toolbar_shutter_speed_button, Setting.EXPOSURE_TIME, 0.75f);
        pick(capture, simulator, R.id.capture_toolbar_aperture_button, Setting.APERTURE, 0.75f);
        AppStartTest.save(capture, "capture_pickers");
    }

    @Test
    public void choosingMfOpensTheManualFocusPickerWhoseDragHyperfocalAndMacroReachTheSimulator() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        // An `at` of 1 taps the wheel's last pixel row; as the next assertion shows, that entry is
        // MF.
        pick(capture, simulator, R.id.capture_toolbar_focus_button, Setting.STILL_FOCUS_MODE, 1f);
        assertEquals("mf", simulator.get("af_mode"));
        FocusPicker mf = capture.findViewById(R.id.capture_mf_picker);
        // Choosing MF swaps the wheel for the manual focus picker, and the wait needs both
        // changes.
        AppHost.runUntil(() -> mf.isShown() && !capture.findViewById(R.id.capture_picker_view).isShown());

        // A drag from a quarter to half the scale sets the inverse distance the cursor stops at.
        float x = mf.getWidth() / 4f;
        mf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, mf.getHeight() / 4f, 0));
        mf.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, mf.getHeight() / 2f, 0));
        mf.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x, mf.getHeight() / 2f, 0));
        // Waits until the picker's inverse distance is above 2 and the simulator holds exactly
        // that value, parsed back to a float.
        AppHost.runUntil(() -> mf.getInverseDistance() > 2 && Float.parseFloat(simulator.get("mf_inv_distance")) == mf.getInverseDistance());
        AppStartTest.save(capture, "capture_mf_drag");

        // The hyperfocal icon switches the simulator's af mode to `hyperfocal` and marks the
        // picker active.
        capture.findViewById(R.id.focus_picker_hyperfocal_icon).performClick();
        AppHost.runUntil(() -> mf.isHyperfocalActive() && simulator.get("af_mode").equals("hyperfocal"));

        capture.findViewById(R.id.focus_picker_macro_icon).performClick();
        // The macro icon sets inverse distance 5 and returns the af mode to `mf`, leaving the
        // picker shown with hyperfocal off.
        AppHost.runUntil(() -> simulator.get("mf_inv_distance").equals("5") && simulator.get("af_mode").equals("mf"));
        assertEquals(5f, mf.getInverseDistance(), 0f);
        assertTrue(mf.isShown() && !mf.isHyperfocalActive());
    }

    @Test
    public void aManualFocusDragCancelledByTheScreenEndsItsTrackingAndTheMagnifierFadesOut() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        pick(capture, simulator, R.id.capture_toolbar_focus_button, Setting.STILL_FOCUS_MODE, 1f);
        FocusPicker mf = capture.findViewById(R.id.capture_mf_picker);
        AppHost.runUntil(() -> mf.isShown() && !capture.findViewById(R.id.capture_picker_view).isShown());
        View magnifier = capture.findViewById(R.id.capture_viewfinder_magnifier);

        // The drag shows the magnifier; a parent taking the gesture sends CANCEL in place of UP.
        float x = mf.getWidth() / 4f;
        mf.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, mf.getHeight() / 4f, 0));
        mf.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x, mf.getHeight() / 2f, 0));
        AppHost.runUntil(magnifier::isShown);
        mf.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_CANCEL, x, mf.getHeight() / 2f, 0));
        // After CANCEL, two seconds of running lets the magnifier finish fading out; it must end
        // up GONE, not merely transparent.
        AppHost.runFor(2000);
        assertEquals(View.GONE, magnifier.getVisibility());
    }

    @Test
    public void inVideoModeTheHyperfocalButtonSetsTheVideoFocusModeAndOffAgainManual() throws Exception {
        Activity capture = AppStartTest.start();
        Map<String, String> simulator = AppHost.service(SimulatorService.class).getSimulatorSettings().getAllSettings();
        CameraSettings settings = AppHost.service(CameraService.class).getCameraSettings();
        // In manual video mode the focus wheel drives `VIDEO_FOCUS_MODE`, stored on the simulator
        // as `video_af_focusing_mode`.
        mode(capture, R.id.capture_mode_video_manual_button);
        pick(capture, simulator, R.id.capture_toolbar_focus_button, Setting.VIDEO_FOCUS_MODE, 1f);
        assertEquals("enable_MF", simulator.get("video_af_focusing_mode"));
        FocusPicker mf = capture.findViewById(R.id.capture_mf_picker);
        AppHost.runUntil(mf::isShown);

        capture.findViewById(R.id.focus_picker_hyperfocal_icon).performClick();
        // The hyperfocal icon toggles: the first click sets `enable_hyperfocal` and HYPERFOCAL in
        // the app's settings, and the second returns both to manual.
        AppHost.runUntil(() -> simulator.get("video_af_focusing_mode").equals("enable_hyperfocal")
                && settings.getVideoFocusMode() == FocusMode.HYPERFOCAL && settings.isHyperfocalActive());
        assertTrue(mf.isHyperfocalActive());

        capture.findViewById(R.id.focus_picker_hyperfocal_icon).performClick();
        AppHost.runUntil(() -> simulator.get("video_af_focusing_mode").equals("enable_MF")
                && settings.getVideoFocusMode() == FocusMode.MANUAL);
        assertTrue(!mf.isHyperfocalActive());
    }

    @Test
    public void evRulerShowsInManualMode() throws Exception {
        Activity capture = AppStartTest.start();
        View ruler = capture.findViewById(R.id.still_liveview_ev_bias_display);
        // The ruler is hidden in the starting mode and appears only after switching to M.
        assertTrue(!ruler.isShown());
        mode(capture, R.id.capture_mode_m_button);
        AppHost.runUntil(ruler::isShown);
        AppStartTest.save(capture, "capture_ev_ruler");
        // No EV offset is reported: the marker sits on the ruler's centre.
        Bitmap bitmap = Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888);
        ruler.draw(new Canvas(bitmap));
        int accent = ContextCompat.getColor(capture, R.color.accent), rows = 0;
        // Counts rows in the middle column that exactly equal the accent colour. A centred marker
        // gives at least one such row, and blended edge pixels do not count.
        for (int y = 0; y < bitmap.getHeight(); y++) rows += bitmap.getPixel(bitmap.getWidth() / 2, y) == accent ? 1 : 0;
        assertTrue(rows > 0);
    }

    @Test
    public void volumeKeysTakeAPhotoWhenIdle() throws Exception {
        CaptureActivity capture = (CaptureActivity) AppStartTest.start();
        Map<String, SimulatorMedias.SimulatorMediaFile> files = AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles();
        // The key is sent only once the capture states are idle, and `dispatchKeyEvent` must
        // report it handled.
        AppHost.runUntil(() -> CaptureActivity.isIdle(capture.getStates()));
        assertTrue(capture.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // The simulator's media map starts empty here, so one file means one photo was taken.
        AppHost.runUntil(() -> files.size() == 1);
    }

    /**
     * The mode button on the right bar opens a chooser activity; `follow` reaches it so the mode's
     * button can be clicked there.
     */
    static void mode(Activity capture, int button) {
        capture.findViewById(R.id.right_bar_capture_mode_button).performClick();
        AppHost.follow(capture).findViewById(button).performClick();
    }

    /** Opens the button's wheel, taps it at the given height and waits for the simulator and the button. */
    static void pick(Activity capture, Map<String, String> simulator, int id, Setting setting, float at) {
        View button = capture.findViewById(id);
        AppHost.runUntil(() -> button.isShown() && button.isEnabled());
        // `paramToCamera` gives the simulator key for the setting, and the current value is kept
        // to detect the change.
        String name = SettingUtils.paramToCamera.get(setting);
        String before = simulator.get(name);
        button.performClick();
        View picker = capture.findViewById(R.id.capture_picker_view);
        AppHost.runUntil(picker::isShown);
        // The tap is centred horizontally at `(height - 1) * at`; for example, height 401 and `at`
        // 0.75 give y 300.
        float x = picker.getWidth() / 2f, y = (picker.getHeight() - 1) * at;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.runUntil(() -> !simulator.get(name).equals(before));
        // P shift is checked only by the simulator value changing; the button label check below is
        // skipped for it.
        if (setting == Setting.P_SHIFT) return;
        // The table maps the app's user parameter keys to the simulator's strings; the loop finds
        // the index whose string the simulator holds now.
        SparseArray<String> table = SettingUtils.paramToCameraArray.get(setting);
        AppHost.runUntil(() -> {
            int value = 0;
            while (!table.valueAt(value).equals(simulator.get(name))) value++;
            // The key at that index is rebuilt into a `CaptureParameter`, and its user
            // representation must match the button's label.
            return new CaptureParameter.Builder(setting).setUserParam(table.keyAt(value)).build().getUserParamRepresentation()
                    .equals(((CaptureToolbarButton) button).getCaptureParameterRepresentation());
        });
    }
}
