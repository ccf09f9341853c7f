package com.mivelia.one;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;

import butterknife.internal.DebouncingOnClickListener;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.infrastructure.communication.endpoints.UsbEndpoint;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.stubs.RelayServer;
import com.mivelia.stubs.WifiCamera;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Plays the part of Android's service manager under Robolectric, which creates no service by
 * itself: a service of the app is created when it is first bound or started, its binder is handed
 * to the clients that bind it, and a start delivers its command. Use with
 * {@code @Config(shadows = AppHost.class)}.
 */
@Implements(Instrumentation.class)
public class AppHost extends ShadowInstrumentation {

    /**
     * In the order they were created: the connection's service goes first, so its endpoint is
     * closed before the simulator's and reports nothing into the next test.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    /** The services that a client has bound, which stay when they stop themselves. */
    private static final Set<String> bound = new HashSet<>();

    /** The USB camera plugged in, and the app's request that the permission dialog answers. */
    private static UsbDevice usbCamera;
    private static PendingIntent usbPermissionRequest;

    /** The relay server of this test, on this machine's port 9002. */
    private static RelayServer relayServer;

    /** The controllers of the activities that follow made, to stop and resume them as Android would. */
    private static final Map<Activity, ActivityController<? extends Activity>> activities = new HashMap<>();

    /**
     * Made with each test's instrumentation, before the app starts: the services of the test
     * before stop, and the app gets a new event bus and local broadcast manager.
     */
    public AppHost() {
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // A service of a finished test may fail to stop in this one; it is dropped anyway.
            }
        }
        services.clear();
        bound.clear();
        // The camera's Wi-Fi of the test before goes out of reach.
        if (wifiCamera != null) {
            wifiCamera.close();
            wifiCamera = null;
        }
        stopRelayServer();
        usbCamera = null;
        usbPermissionRequest = null;
        activities.clear();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // FileProvider keeps the folders of the test before.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // A click bound by ButterKnife blocks the next ones until a post of the test before runs.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // The app's media list is a process-wide object: the camera of the test before is gone.
        MediaManager.INSTANCE.clearCameraMedias();
        // As on Android, unbinding a service does not call the client's onServiceDisconnected.
        setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        bound.add(intent.getComponent().getClassName());
        host(intent);
        return super.bindService(intent, connection, flags);
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Service service = host(intent).get();
        new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, 0));
        return super.startService(intent);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> host(Intent intent) {
        reap();
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException(e);
            }
            services.put(name, controller);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent(RuntimeEnvironment.getApplication(),
                    controller.get().getClass()), intent.getComponent(), controller.get().onBind(intent));
            controller.create();
        }
        return controller;
    }

    /** Destroys the started services, never bound, that stopped themselves, as Android does. */
    private static void reap() {
        services.entrySet().removeIf(e -> !bound.contains(e.getKey()) && shadowOf(e.getValue().get()).isStoppedBySelf()
                && e.getValue().destroy() != null);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type.getName());
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Plugs in a USB camera with the ids of the app's device filter, as Android does: it joins the
     * USB manager's devices, with the user's permission or not, and USB_DEVICE_ATTACHED is sent.
     * Behind it, the libusb stand-in (stubs/) plays the camera through the simulator.
     */
    public static void plugUsbCamera(boolean permitted) {
        Context context = RuntimeEnvironment.getApplication();
        UsbEndpoint.DeviceFilter filter = UsbEndpoint.readDeviceFilterXml(context).get(0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "camera", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new android.hardware.usb.UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new android.hardware.usb.UsbEndpoint(UsbConstants.USB_DIR_OUT | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "camera", 0, 250);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        usbCamera = new UsbDevice.Builder("/dev/bus/usb/001/002", ReflectionHelpers.getField(filter, "vendorId"),
                ReflectionHelpers.getField(filter, "productId"), 0, 0, 0, "maker", "camera", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbCamera, permitted);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usbCamera));
    }

    /** Answers the USB permission dialog that the app opened, as the user does. */
    public static void answerUsbPermission(boolean granted) throws PendingIntent.CanceledException {
        runUntil(() -> usbPermissionRequest != null);
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usbCamera, granted);
        usbPermissionRequest.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, usbCamera)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        usbPermissionRequest = null;
    }

    /** Unplugs the USB camera: it leaves the USB manager's devices and USB_DEVICE_DETACHED is sent. */
    public static void unplugUsbCamera() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getSystemService(UsbManager.class)).removeUsbDevice(usbCamera);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usbCamera));
        usbCamera = null;
    }

    /** Android's USB permission dialog: keeps the app's request for {@link #answerUsbPermission}. */
    @Implements(UsbManager.class)
    public static class UsbPermissionDialog extends ShadowUsbManager {
        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
            usbPermissionRequest = pendingIntent;
        }
    }

    /** The camera's Wi-Fi stand-in that the app joins, if started. */
    private static WifiCamera wifiCamera;

    /** The user lets the app see Wi-Fi networks (location), as it asks before its first screen. */
    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The camera's Wi-Fi stand-in started last. */
    public static WifiCamera wifiCamera() {
        return wifiCamera;
    }

    /** Binds a service of the app, as a screen does, with a connection that ignores its binder. */
    public static void bind(Class<? extends Service> service) {
        Context context = RuntimeEnvironment.getApplication();
        context.bindService(new Intent(context, service), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /**
     * Starts the camera's Wi-Fi stand-in in front of the simulator (switched on if the app has not
     * bound it) and points the app's camera address at it.
     */
    public static WifiCamera startWifiCamera() throws IOException {
        if (service(SimulatorService.class) == null) {
            bind(SimulatorService.class);
        }
        SimulatorService simulator = service(SimulatorService.class);
        if (wifiCamera != null) wifiCamera.close();
        wifiCamera = new WifiCamera(simulator);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("wifi_camera_host", "127.0.0.1").putInt("wifi_camera_port", wifiCamera.getPort()).commit();
        return wifiCamera;
    }

    /**
     * Android's Wi-Fi service: joining a network makes it the one connected and broadcasts the
     * network state with its SSID; a scan broadcasts its results. Use with the two below.
     */
    @Implements(WifiManager.class)
    public static class Wifi extends ShadowWifiManager {
        @Implementation
        @Override
        protected boolean reconnect() {
            WifiConfiguration joined = getWifiConfiguration(getLastEnabledNetwork().first);
            String ssid = joined.SSID.substring(1, joined.SSID.length() - 1);
            WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).setNetworkId(joined.networkId).build();
            setConnectionInfo(info);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                    .putExtra(WifiManager.EXTRA_WIFI_INFO, info));
            return true;
        }

        @Implementation
        @Override
        protected boolean startScan() {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return true;
        }
    }

    /** A network requested becomes available. */
    @Implements(ConnectivityManager.class)
    public static class Connectivity extends ShadowConnectivityManager {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback) {
            super.requestNetwork(request, callback);
            new Handler(Looper.getMainLooper()).post(() -> callback.onAvailable(ShadowNetwork.newInstance(1)));
        }
    }

    /** The app's UDP socket bound to the network is where the camera sends its live view. */
    @Implements(Network.class)
    public static class WifiNetwork extends ShadowNetwork {
        @Implementation
        @Override
        protected void bindSocket(DatagramSocket socket) {
            super.bindSocket(socket);
            wifiCamera.sendLiveViewTo(socket.getLocalPort());
        }
    }

    /** Starts the relay server stand-in on this machine, its camera the simulator. */
    public static RelayServer startRelayServer() {
        relayServer = new RelayServer(RuntimeEnvironment.getApplication());
        try {
            relayServer.listen();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return relayServer;
    }

    /** Stops the relay server, if it runs: the links through it close. */
    public static void stopRelayServer() {
        if (relayServer != null) {
            try {
                relayServer.stop(1000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            relayServer = null;
        }
    }

    /**
     * Plays the part of the activity manager: runs the app until the activity asks for another,
     * then creates and shows that one from its intent.
     */
    @SuppressWarnings("unchecked")
    public static Activity follow(Activity from) {
        runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Drops the activities that from has asked for so far (the capture screen's permission request
     * and the screens asked for while connecting), so that the next follow takes a later one.
     */
    public static void skipStarted(Activity from) {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // Not followed.
        }
    }

    /** The controller of an activity that follow made. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return activities.get(activity);
    }

    /** Runs the app for that long on its clock. */
    public static void runFor(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        runUntil(() -> SystemClock.uptimeMillis() >= end);
    }

    /** Runs the main looper, on which the services' and the simulator's threads post, until done. */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            reap();
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Plays the window compositor's part for a SurfaceView, which Robolectric gives no surface: while
     * the view is shown its surface is a bitmap of its size that lockCanvas draws on, created,
     * changed and destroyed as the view is laid out, shown and hidden, and drawn where the view is
     * when the window is drawn. Use with {@code @Config(shadows = {AppHost.class, AppHost.Surface.class})}.
     */
    @Implements(SurfaceView.class)
    public static class Surface extends ShadowSurfaceView {

        @RealObject
        private SurfaceView view;

        private Bitmap surface;

        /** Frames posted on the surface so far. */
        private int posted;

        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return surface == null ? null : new Canvas(surface);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                posted++;
            }

            @Override
            public Rect getSurfaceFrame() {
                return surface == null ? null : new Rect(0, 0, surface.getWidth(), surface.getHeight());
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        @Override
        protected void onAttachedToWindow() {
            view.getViewTreeObserver().addOnPreDrawListener(() -> {
                update();
                return true;
            });
        }

        /** Under the view's lock, which the app's frame drawing holds too. */
        private void update() {
            synchronized (view) {
                boolean shown = view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
                if (shown && (surface == null || surface.getWidth() != view.getWidth() || surface.getHeight() != view.getHeight())) {
                    boolean created = surface == null;
                    surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                        if (created) callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
                    }
                } else if (!shown && surface != null) {
                    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                        callback.surfaceDestroyed(holder);
                    }
                    surface = null;
                }
            }
        }

        @Implementation
        protected void dispatchDraw(Canvas canvas) {
            reflector(SurfaceViewReflector.class, view).dispatchDraw(canvas);
            synchronized (view) {
                if (surface != null) canvas.drawBitmap(surface, 0, 0, null);
            }
        }

        /** What the surface shows now, or null before a frame is posted on it. */
        public static Bitmap frame(SurfaceView view) {
            Surface shadow = Shadow.extract(view);
            synchronized (view) {
                return shadow.surface == null || shadow.posted == 0 ? null : shadow.surface.copy(Bitmap.Config.ARGB_8888, false);
            }
        }

        /** Runs the app until a frame is posted on the view's surface after the count given. */
        public static void awaitFrame(SurfaceView view, int after) {
            runUntil(() -> posted(view) > after);
        }

        public static int posted(SurfaceView view) {
            Surface shadow = Shadow.extract(view);
            synchronized (view) {
                return shadow.posted;
            }
        }

        @ForType(SurfaceView.class)
        interface SurfaceViewReflector {
            @Direct
            void dispatchDraw(Canvas canvas);
        }
    }
}
