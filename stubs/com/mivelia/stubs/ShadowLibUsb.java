package com.mivelia.stubs;

import android.app.ActivityThread;

import com.mivelia.infrastructure.generated.transport.PacketConst;
import com.mivelia.infrastructure.utils.LibUsb;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.IntSupplier;

/**
 * Stand-in (stubs/) for the native library {@code libusb} that LibUsb.kt loads, and for the USB
 * camera behind it: a Robolectric shadow of LibUsb (registered for the runs in
 * src/test/resources/robolectric.properties) that answers LibUsb's native calls. Opening a device
 * plugs in a camera played by the project's simulator through {@link SimulatorCamera}, bound from
 * the app's context; as a USB camera does, it sends a ping packet first, then what the simulator
 * writes. Bulk sends go to the simulator.
 */
@Implements(value = LibUsb.class, isInAndroidSdk = false)
public class ShadowLibUsb {

    /** libusb's LIBUSB_ERROR_NO_DEVICE and LIBUSB_ERROR_INTERRUPTED. */
    private static final int ERROR_NO_DEVICE = -4, ERROR_INTERRUPTED = -10;

    /** In a packet's header: type 1 is a ping; the protocol number is at 24. */
    private static final int PING = 1, PROTOCOL_NUMBER_OFFSET = 24, PROTOCOL_NUMBER = 1;

    private final AtomicLong mHandles = new AtomicLong();
    private final Map<Long, SimulatorCamera> mCameras = new ConcurrentHashMap<>();
    private final Set<Long> mPinged = ConcurrentHashMap.newKeySet();
    private final Set<Thread> mTransfers = ConcurrentHashMap.newKeySet();

    @Implementation
    protected long nativeUsbInit() {
        return mHandles.incrementAndGet();
    }

    /** Opens the camera on the connection's descriptor; returns its handle. */
    @Implementation
    protected long nativeUsbOpen(long context, int fd) {
        long handle = mHandles.incrementAndGet();
        mCameras.put(handle, new SimulatorCamera(ActivityThread.currentApplication()));
        return handle;
    }

    @Implementation
    protected void nativeUsbClose(long handle) {
        SimulatorCamera camera = mCameras.remove(handle);
        mPinged.remove(handle);
        if (camera != null) {
            camera.close();
        }
    }

    @Implementation
    protected void nativeUsbExit(long context) {
        for (Long handle : mCameras.keySet()) {
            nativeUsbClose(handle);
        }
    }

    @Implementation
    protected int nativeUsbBulkTransferRead(long handle, int endpoint, byte[] data, int offset, int size, int timeout) {
        SimulatorCamera camera = mCameras.get(handle);
        if (camera == null) {
            return ERROR_NO_DEVICE;
        }
        if (mPinged.add(handle)) {
            Arrays.fill(data, offset, offset + PacketConst.HEADER_SIZE, (byte) 0);
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).putInt(offset, PING).putInt(offset + PROTOCOL_NUMBER_OFFSET, PROTOCOL_NUMBER);
            return PacketConst.HEADER_SIZE;
        }
        return transfer(() -> camera.read(data, offset, size));
    }

    @Implementation
    protected int nativeUsbBulkTransferSend(long handle, int endpoint, byte[] data, int offset, int size, int timeout) {
        SimulatorCamera camera = mCameras.get(handle);
        return camera == null ? ERROR_NO_DEVICE : transfer(() -> camera.write(data, offset, size));
    }

    /** Ends the transfers in progress: each returns LIBUSB_ERROR_INTERRUPTED. */
    @Implementation
    protected void nativeUsbBulkTransferCancel() {
        for (Thread thread : mTransfers) {
            thread.interrupt();
        }
    }

    private int transfer(IntSupplier transfer) {
        Thread thread = Thread.currentThread();
        mTransfers.add(thread);
        try {
            int count = transfer.getAsInt();
            return thread.isInterrupted() ? ERROR_INTERRUPTED : count;
        } finally {
            mTransfers.remove(thread);
        }
    }
}
