/*
 * Android service that holds at most one CommunicationEndpoint and tracks a connection mode and
 * state for it. Clients bind through CommunicationBinder and call setMode with an endpoint, which
 * disconnects any previous endpoint and connects the new one. The endpoint then reports back
 * through the Listener callbacks. On connection the service starts itself and goes foreground with
 * the notification built in onCreate; on failure or disconnection it falls back to mode NONE and
 * stops itself. Each outcome is posted as a sticky DeviceConnectionStateEvent on the default
 * EventBus, and a USB-attach receiver drops any endpoint that is not a UsbEndpoint.
 */
package com.mivelia.infrastructure.communication;

import app.logging.AppLog;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.mivelia.infrastructure.R;
import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.communication.endpoints.UsbEndpoint;
import com.mivelia.infrastructure.utils.ServiceConnector;

import org.greenrobot.eventbus.EventBus;

public class CommunicationService extends Service implements CommunicationEndpoint.Listener {
    private CommunicationEndpoint mEndpoint;
    /**
     * Built once in onCreate and reused by every startForeground call, so the foreground
     * notification never changes while connected.
     */
    private Notification mConnectedNotification = null;
    private final IBinder mBinder = new CommunicationBinder();
    private DeviceConnectionMode mMode = DeviceConnectionMode.NONE;
    /**
     * The callbacks below compare this state, not the endpoint's own state, to decide whether an
     * endpoint event still matters; setMode changes it before touching the old endpoint so that
     * the old endpoint's callbacks are filtered correctly.
     */
    private DeviceConnectionState mState = DeviceConnectionState.NOT_CONNECTED;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (!action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
                return;
            }
            AppLog.d("Received ACTION_USB_DEVICE_ATTACHED");
            // A USB endpoint is left alone, whether it is connecting or connected.
            if (CommunicationService.this.mEndpoint instanceof UsbEndpoint) {
                return;
            }
            // Any other endpoint is disconnected. When mEndpoint is null the mode is already NONE,
            // so setMode returns at once.
            CommunicationService.this.setMode(DeviceConnectionMode.NONE);
        }
    };

    @Override
    public void onCreate() {
        AppLog.d("Creating %s", "CommunicationService");
        super.onCreate();
        String appName = getResources().getString(R.string.app_name);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_dxoone).setContentTitle(appName);
        // Notification channels exist only from API 26. Older builders get no channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId(createNotificationChannel());
        }
        Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
        if (launchIntentForPackage != null) {
            // CLEAR_TASK makes tapping the notification start the app in a fresh task rather than
            // over an existing back stack.
            launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            builder.setContentIntent(PendingIntent.getActivity(getApplication(), 0, launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        this.mConnectedNotification = builder.build();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        registerReceiver(this.mReceiver, intentFilter);
    }

    /**
     * Returns the channel id even when the NotificationManager is unavailable. In that case the
     * channel is never registered.
     */
    private String createNotificationChannel() {
        String channelId = getResources().getString(R.string.notification_channel_communication_service_id);
        NotificationChannel notificationChannel = new NotificationChannel(channelId, getResources().getString(R.string.notification_channel_communication_service), NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLightColor(Color.WHITE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return channelId;
    }

    @Override
    public void onDestroy() {
        AppLog.d("Destroying %s", "CommunicationService");
        // This runs before the receiver is unregistered and disconnects any endpoint. The
        // resulting callback stops the foreground state.
        setMode(DeviceConnectionMode.NONE);
        unregisterReceiver(this.mReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    @Override
    public void onConnectedToDevice() {
        // Connect events from an endpoint that setMode has already replaced or dropped are
        // ignored.
        if (this.mState != DeviceConnectionState.CONNECTING) {
            return;
        }
        AppLog.i("Connected to device");
        this.mState = DeviceConnectionState.CONNECTED;
        // Starting the service keeps it alive after clients unbind. stopSelf in
        // onDisconnectedFromDevice undoes this.
        startService(new Intent(this, CommunicationService.class));
        startForeground(1000, this.mConnectedNotification);
        // The event is sticky, so subscribers that register later still receive the current
        // connection state.
        EventBus.getDefault().postSticky(new DeviceConnectionStateEvent(this.mMode, this.mEndpoint.getProtocolNumber()));
    }

    @Override
    public void onConnectionToDeviceFailed() {
        if (this.mState != DeviceConnectionState.CONNECTING) {
            return;
        }
        AppLog.w("Connection to device failed");
        // The failed endpoint has already set its own state to NOT_CONNECTED, so the disconnect
        // that setMode calls on it returns early.
        setMode(DeviceConnectionMode.NONE);
        EventBus.getDefault().postSticky(new DeviceConnectionStateEvent(DeviceDisconnectionReason.CONNECTION_FAILED));
    }

    @Override
    public void onDisconnectedFromDevice(DeviceDisconnectionReason reason) {
        // When setMode switches to a new endpoint, mState is already CONNECTING while the old
        // endpoint disconnects, so this returns and no disconnection is posted. When setMode(NONE)
        // is called, mState is NOT_CONNECTED, so the stop and the event still happen.
        if (this.mState != DeviceConnectionState.CONNECTED && this.mState != DeviceConnectionState.NOT_CONNECTED) {
            return;
        }
        AppLog.i("Disconnected from device");
        stopForeground(true);
        stopSelf();
        // Only a disconnect the endpoint raised itself resets the mode here. When setMode(NONE)
        // caused the callback, the mode is already being cleared, and calling it again would
        // re-enter setMode.
        if (this.mState == DeviceConnectionState.CONNECTED) {
            setMode(DeviceConnectionMode.NONE);
        }
        EventBus.getDefault().postSticky(new DeviceConnectionStateEvent(reason));
    }

    public CommunicationEndpoint getEndpoint() {
        return this.mEndpoint;
    }

    public DeviceConnectionState getState() {
        return this.mState;
    }

    public DeviceConnectionMode getMode() {
        return this.mMode;
    }

    public void setMode(DeviceConnectionMode mode) {
        setMode(mode, null);
    }

    public void setMode(DeviceConnectionMode mode, CommunicationEndpoint endpoint) {
        // Only NONE may be set without an endpoint.
        if (mode != DeviceConnectionMode.NONE && endpoint == null) {
            throw new IllegalArgumentException("Endpoint must not be null");
        }
        // Same mode with the same endpoint class is a no-op, even if the endpoint instance
        // differs. For example, a second UsbEndpoint while in the same mode keeps the first one.
        if (this.mMode == mode && (mode == DeviceConnectionMode.NONE || this.mEndpoint.getClass().equals(endpoint.getClass()))) {
            return;
        }
        AppLog.i("Switch communication mode to %s", mode);
        // The state is set before the old endpoint is disconnected, because the disconnect calls
        // back synchronously into the Listener methods above, which read mState.
        if (mode == DeviceConnectionMode.NONE) {
            this.mState = DeviceConnectionState.NOT_CONNECTED;
        } else {
            this.mState = DeviceConnectionState.CONNECTING;
        }
        CommunicationEndpoint oldEndpoint = this.mEndpoint;
        if (oldEndpoint != null) {
            oldEndpoint.disconnect(DeviceDisconnectionReason.MANUALLY_CLOSED);
            // The field is cleared before the new endpoint is assigned.
            this.mEndpoint = null;
        }
        this.mMode = mode;
        this.mEndpoint = endpoint;
        if (endpoint != null) {
            // The service acts as both the Context and the Listener for the endpoint.
            endpoint.connect(this, this);
        }
    }

    public UsbDevice findUsbDevice() {
        // Returns the first device that matches any filter from the device filter XML, in file
        // order. Returns null when none match.
        for (UsbEndpoint.DeviceFilter deviceFilter : UsbEndpoint.readDeviceFilterXml(this)) {
            UsbDevice device = UsbEndpoint.findX1Device(this, deviceFilter);
            if (device != null) {
                return device;
            }
        }
        return null;
    }

    private class CommunicationBinder extends Binder implements ServiceConnector.Binder<CommunicationService> {
        @Override
        public CommunicationService getService() {
            return CommunicationService.this;
        }
    }
}
