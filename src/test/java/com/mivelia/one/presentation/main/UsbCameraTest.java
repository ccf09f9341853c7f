/*
 * Robolectric tests of a camera plugged in over USB, with the simulator answering behind it and
 * AppHost shadowing the USB permission dialog. AppHost's plug, permission-answer and unplug calls
 * act out the user and the hardware. Each test then follows the activities the app starts,
 * checking the endpoint type, the connection state and the screen shown. Order matters here. Where
 * a permission prompt is expected, the camera is plugged in before the app launches, and the
 * permission is answered before the next activity is followed.
 */
package com.mivelia.one.presentation.main;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.v4.view.ViewPager;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionState;
import com.mivelia.infrastructure.communication.endpoints.UsbEndpoint;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.one.AppHost;
import com.mivelia.one.AppStartTest;
import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.CaptureActivity;
import com.mivelia.one.presentation.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A camera plugged in over USB, played behind the libusb stand-in by the simulator. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppHost.class, AppHost.UsbPermissionDialog.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsbCameraTest {

    @Test
    public void permissionGrantedConnectsAndAPhotoShowsInTheGallery() throws Exception {
        // Plugged in before launch, so the permission request is pending when the answer is given
        // below.
        AppHost.plugUsbCamera(false);
        Activity main = AppStartTest.launch("none");
        AppHost.answerUsbPermission(true);
        // Granting the permission makes MainActivity start CaptureActivity on a UsbEndpoint.
        Activity capture = AppHost.follow(main);
        assertTrue(capture instanceof CaptureActivity);
        assertTrue(AppHost.service(CommunicationService.class).getEndpoint() instanceof UsbEndpoint);

        capture.findViewById(R.id.shutter_button_main_action).performClick();
        AppHost.runUntil(() -> MediaManager.INSTANCE.getLast() != null);
        // One shutter press must leave exactly one file in the simulator.
        assertEquals(1, AppHost.service(SimulatorService.class).getSimulatorMedias().getFiles().size());
        AppHost.skipStarted(capture);
        shadowOf(getMainLooper()).idle();
        capture.findViewById(R.id.capture_toolbar_gallery_button).performClick();
        Activity gallery = AppHost.follow(capture);
        assertTrue(gallery instanceof GalleryActivity);
        ViewPager pager = gallery.findViewById(R.id.gallery_media_view_pager);
        // The gallery's adapter may be set after the activity starts, so runUntil waits until it
        // exists and holds exactly the one photo.
        AppHost.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        AppStartTest.save(gallery, "usb-gallery");
    }

    @Test
    public void permissionDeniedFailsTheConnection() throws Exception {
        AppHost.plugUsbCamera(false);
        Activity main = AppStartTest.launch("none");
        // A denied permission leaves the service NOT_CONNECTED, keeps the connect title and starts
        // no activity.
        AppHost.answerUsbPermission(false);
        shadowOf(getMainLooper()).idle();

        assertEquals(DeviceConnectionState.NOT_CONNECTED, AppHost.service(CommunicationService.class).getState());
        assertEquals(main.getString(R.string.welcome_connect_title), MainActivityTest.title(main));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void cameraAttachedWhileOnTheSimulatorIsPicked() throws Exception {
        Activity capture = AppStartTest.start("simulator");
        AppHost.skipStarted(capture);

        // With the app running on the simulator, plugging a camera in makes capture go back to
        // MainActivity. That activity then starts capture again, this time on a UsbEndpoint.
        AppHost.plugUsbCamera(true);
        Activity main = AppHost.follow(capture);
        assertTrue(main instanceof MainActivity);
        assertTrue(AppHost.follow(main) instanceof CaptureActivity);
        assertTrue(AppHost.service(CommunicationService.class).getEndpoint() instanceof UsbEndpoint);
    }

    @Test
    public void detachClosesTheEndpointAndShowsTheWelcomeScreen() throws Exception {
        Activity capture = AppStartTest.start("usb");
        AppHost.skipStarted(capture);

        // Unplugging makes capture start MainActivity, which shows the connect title with no
        // endpoint left in the service.
        AppHost.unplugUsbCamera();
        Activity main = AppHost.follow(capture);
        shadowOf(getMainLooper()).idle();
        assertTrue(main instanceof MainActivity);
        assertNull(AppHost.service(CommunicationService.class).getEndpoint());
        assertEquals(main.getString(R.string.welcome_connect_title), MainActivityTest.title(main));
        AppStartTest.save(main, "usb-detached");
    }

    @Test
    public void anotherDeviceDetachedKeepsTheCameraConnected() throws Exception {
        Activity capture = AppStartTest.start("usb");
        AppHost.skipStarted(capture);

        // A USB stick, not the camera, is unplugged.
        UsbDevice stick = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0781, 0x5581, 0, 0, 0, "maker", "stick", "1.0",
                new UsbConfiguration[0], "2", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "2";
                    }
                });
        // Sent to the whole application; the idle below delivers it to the registered receivers
        // before the state is checked.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, stick));
        shadowOf(getMainLooper()).idle();
        assertEquals(DeviceConnectionState.CONNECTED, AppHost.service(CommunicationService.class).getState());
        assertTrue(AppHost.service(CommunicationService.class).getEndpoint() instanceof UsbEndpoint);
    }
}
