/*
 * Connects to a USB device through one interface that has one IN and one OUT endpoint, and moves
 * bytes through the LibUsb singleton opened on the connection's file descriptor. onConnect
 * registers a receiver for permission replies and detaches, then asks for permission if it is
 * missing. With permission it picks the endpoints, opens the device, claims the interface and
 * starts reading, and each failed step disconnects with CONNECTION_FAILED. onDisconnect shuts
 * LibUsb, releases and closes the connection, clears the endpoint state and unregisters the
 * receiver. Two static helpers read vendor and product ids from the device_filter XML resource and
 * find an attached device that matches a filter.
 */
package com.mivelia.infrastructure.communication.endpoints;

import app.logging.AppLog;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.mivelia.infrastructure.R;
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.utils.LibUsb;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UsbEndpoint extends CommunicationEndpoint {
    /**
     * Vendor and product id pair parsed from one usb-device entry of the filter XML.
     */
    public static class DeviceFilter {
        int vendorId;
        int productId;

        /**
         * An id whose attribute is missing keeps the default 0, so such an entry fails this check.
         * For example, an entry with only vendor-id has productId 0 and is dropped.
         */
        boolean isValid() {
            return vendorId > 0 && productId > 0;
        }
    }

    /**
     * The same action string goes into the permission PendingIntent and into the receiver's
     * filter, so the system's reply comes back to mReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.mivelia.infrastructure.ACTION_USB_PERMISSION";

    /**
     * mUsbDevice is fixed at construction. The connection, manager, interface and endpoints below
     * are set during onConnect and nulled again by onDisconnect.
     */
    private final UsbDevice mUsbDevice;
    private UsbDeviceConnection mUsbDeviceConnection;
    private UsbManager mUsbManager;
    private UsbInterface mUsbInterface;
    private android.hardware.usb.UsbEndpoint mInEndpoint, mOutEndpoint;

    /**
     * A permission reply for another device, or a denial, fails the connection. A grant runs
     * onConnect again, which now passes the permission check. A detach of this device closes the
     * endpoint; other devices' detaches are ignored.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switching on a null String throws NullPointerException, so an intent without an
            // action is ignored here.
            if (intent.getAction() == null) return;
            switch (intent.getAction()) {
                case ACTION_USB_PERMISSION:
                    final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A missing EXTRA_PERMISSION_GRANTED defaults to false and is treated as a
                    // denial.
                    if (!mUsbDevice.equals(usbDevice) || !intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
                        break;
                    }

                    onConnect();
                    break;
                case UsbManager.ACTION_USB_DEVICE_DETACHED:
                    AppLog.d("Received ACTION_USB_DEVICE_DETACHED");

                    if (mUsbDevice.equals(intent.getParcelableExtra(UsbManager.EXTRA_DEVICE))) {
                        disconnect(DeviceDisconnectionReason.MANUALLY_CLOSED);
                    }
                    break;
            }
        }
    };

    public UsbEndpoint(UsbDevice usbDevice) {
        mUsbDevice = Objects.requireNonNull(usbDevice);
    }

    @Override
    public int readData(byte[] data, int offset, int length) {
        // Uses the IN endpoint chosen by onConnect, so it only has a target between a successful
        // onConnect and onDisconnect.
        return LibUsb.INSTANCE.read(mInEndpoint, data, offset, length, 0);
    }

    @Override
    public int writeData(byte[] data, int offset, int length) {
        return LibUsb.INSTANCE.send(mOutEndpoint, data, offset, length, 0);
    }

    @Override
    protected void onConnect() {
        AppLog.i("Connecting to device %s", mUsbDevice.toString());

        mUsbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // The receiver is registered before any check, so the permission reply requested below and
        // any later detach can reach it.
        getContext().registerReceiver(mReceiver, filter);

        if (mUsbDevice.getInterfaceCount() < 1) {
            AppLog.w("No suitable interface found");
            disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
            return;
        }

        // Without permission the method returns early. The connection resumes only when mReceiver
        // gets a grant for this device and calls onConnect again.
        if (!mUsbManager.hasPermission(mUsbDevice)) {
            AppLog.w("Do not have the permission to open the device");

            final Intent intent = new Intent(ACTION_USB_PERMISSION);
            final PendingIntent permissionIntent = PendingIntent.getBroadcast(getContext(), 0, intent, 0);
            mUsbManager.requestPermission(mUsbDevice, permissionIntent);
            return;
        }

        // Only the first interface is used.
        mUsbInterface = mUsbDevice.getInterface(0);
        if (mUsbInterface.getEndpointCount() != 2) {
            AppLog.w("Device does not have two endpoints");
            disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
            return;
        }

        // The two endpoints may come in either order. For example, if endpoint 0 is OUT and
        // endpoint 1 is IN, the second branch sets mInEndpoint to endpoint 1 and mOutEndpoint to
        // endpoint 0. Two endpoints in the same direction fail.
        if (mUsbInterface.getEndpoint(0).getDirection() == UsbConstants.USB_DIR_IN && mUsbInterface.getEndpoint(1).getDirection() == UsbConstants.USB_DIR_OUT) {
            mInEndpoint = mUsbInterface.getEndpoint(0);
            mOutEndpoint = mUsbInterface.getEndpoint(1);
        } else if (mUsbInterface.getEndpoint(0).getDirection() == UsbConstants.USB_DIR_OUT && mUsbInterface.getEndpoint(1).getDirection() == UsbConstants.USB_DIR_IN) {
            mInEndpoint = mUsbInterface.getEndpoint(1);
            mOutEndpoint = mUsbInterface.getEndpoint(0);
        } else {
            AppLog.w("Device did not have an IN and an OUT endpoint");
            disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
            return;
        }

        mUsbDeviceConnection = mUsbManager.openDevice(mUsbDevice);
        // openDevice returns null when the device can't be opened. Passing true to claimInterface
        // lets Android detach a kernel driver that holds the interface.
        if (mUsbDeviceConnection == null || !mUsbDeviceConnection.claimInterface(mUsbInterface, true)) {
            AppLog.w("Can't open device and claim its interface");
            disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
            return;
        }

        // LibUsb works on the native file descriptor of mUsbDeviceConnection, so that connection
        // has to stay open for as long as LibUsb is open.
        if (!LibUsb.INSTANCE.open(mUsbDeviceConnection.getFileDescriptor())) {
            disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
            return;
        }

        // Reading starts only after the endpoints, the connection and LibUsb are all ready.
        startDataReading();
    }

    @Override
    protected void onDisconnect() {
        // LibUsb is cancelled and closed before the connection whose file descriptor it uses is
        // closed below.
        LibUsb.INSTANCE.cancel();
        LibUsb.INSTANCE.close();

        // The connection is still null if onConnect stopped before openDevice, for example while
        // waiting for permission.
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.releaseInterface(mUsbInterface);
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
        }

        mUsbInterface = null;
        mInEndpoint = null;
        mOutEndpoint = null;

        getContext().unregisterReceiver(mReceiver);
        mUsbManager = null;
    }

    @Override
    protected void onPingPacket() {
        // A ping completes a pending connection. Pings that arrive once the endpoint is connected
        // do nothing.
        if (isConnecting()) {
            onConnection();
        }
    }

    @Override
    protected String getLogTag() {
        return "UsbEndpoint";
    }

    // Reads the vendor and product ids of each usb-device entry of the device_filter XML resource.
    public static ArrayList<DeviceFilter> readDeviceFilterXml(Context context) {
        ArrayList<DeviceFilter> deviceFilters = new ArrayList<>();
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.device_filter);

        try {
            int eventType = xmlResourceParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for events that aren't tags. The equals call below runs only for
                // START_TAG, where the name is set.
                String tagName = xmlResourceParser.getName();
                if (xmlResourceParser.getEventType() == XmlPullParser.START_TAG) {
                    if (tagName.equals("usb-device")) {
                        DeviceFilter deviceFilter = new DeviceFilter();
                        int numberOfAttribute = xmlResourceParser.getAttributeCount();

                        for (int i = 0; i < numberOfAttribute; i++) {
                            String attributeName = xmlResourceParser.getAttributeName(i);
                            // Every attribute is parsed as a decimal int, not only the two ids. A
                            // value such as "0x1234" throws NumberFormatException, which the catch
                            // below does not handle.
                            int attributeValue = Integer.parseInt(xmlResourceParser.getAttributeValue(i));

                            if (attributeName.equals("vendor-id")) {
                                deviceFilter.vendorId = attributeValue;
                            } else if (attributeName.equals("product-id")) {
                                deviceFilter.productId = attributeValue;
                            }
                        }

                        if (deviceFilter.isValid()) {
                            deviceFilters.add(deviceFilter);
                        }
                    }
                }
                eventType = xmlResourceParser.next();
            }
        } catch (IOException | XmlPullParserException exception) {
            // Parser errors reach the caller as an unchecked RuntimeException.
            throw new RuntimeException("Failed to read device filter xml");
        } finally {
            // The parser is closed on every path, including after an exception.
            xmlResourceParser.close();
        }

        return deviceFilters;
    }

    /**
     * Returns the first attached device whose vendor and product ids both match, in the order the
     * device map iterates. Returns null when there is no USB service or no device matches.
     */
    public static UsbDevice findX1Device(Context context, DeviceFilter deviceFilter) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return null;
        }

        for (UsbDevice usbDevice : usbManager.getDeviceList().values()) {
            if (usbDevice.getVendorId() == deviceFilter.vendorId && usbDevice.getProductId() == deviceFilter.productId) {
                return usbDevice;
            }
        }
        return null;
    }
}
