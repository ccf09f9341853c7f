package com.mivelia.one;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.mivelia.one.presentation.capture.CaptureActivity;
import com.mivelia.one.presentation.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, with the camera simulator chosen, and saves a PNG of each
 * screen it shows into target/screens/. With {@code -Dcamera=usb} (or {@code relay}) every test
 * that starts the app this way starts it with a USB camera plugged in (or through the relay server)
 * instead (see {@link #launch(String)}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.class, AppHost.Surface.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void startsOnTheSimulatorAndShowsTheCaptureScreen() throws Exception {
        start();
    }

    /** The camera the app starts on: the system property camera, the simulator by default. */
    public static final String CAMERA = System.getProperty("camera", "simulator");

    /** Starts the app on the simulator (or the camera chosen) and returns the capture screen it reaches. */
    public static Activity start() throws Exception {
        return start(CAMERA);
    }

    public static Activity start(String camera) throws Exception {
        Activity main = launch(camera);
        save(main, "welcome");
        assertEquals(main.getString(R.string.welcome_connecting_title),
                ((TextView) main.findViewById(R.id.welcome_connect_title)).getText().toString());

        Activity capture = AppHost.follow(main);
        assertTrue(capture instanceof CaptureActivity);
        shadowOf(getMainLooper()).idle();
        // Where the surfaces are played, the capture screen shows once the live view has a frame.
        SurfaceView viewfinder = capture.findViewById(R.id.capture_viewfinder_surface);
        if (Shadow.extract(viewfinder) instanceof AppHost.Surface) {
            AppHost.Surface.awaitFrame(viewfinder, 0);
            shadowOf(getMainLooper()).idle();
        }
        save(capture, "capture");
        return capture;
    }

    /** Starts MainActivity as the launcher does, with the simulator chosen (or the camera chosen). */
    public static Activity launch() {
        return launch(CAMERA);
    }

    /**
     * Starts MainActivity as the launcher does, on the simulator chosen in the developer menu
     * ("simulator"), with a USB camera plugged in, its use permitted ("usb"), or through the relay
     * server chosen in the developer menu, running on this machine ("relay").
     */
    public static Activity launch(String camera) {
        if (camera.equals("usb")) {
            AppHost.plugUsbCamera(true);
        } else if (camera.equals("relay")) {
            AppHost.startRelayServer();
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean("use_pi_camera_server", true).putString("pi_camera_server_host", "127.0.0.1").commit();
        }
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("use_camera_simulator", camera.equals("simulator")).commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    public static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
