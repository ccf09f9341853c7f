/*
 * Wraps a native USB library behind a process-wide singleton that holds one library context and at
 * most one open device handle. The context is created when the object is first used, and open
 * creates it again if it is zero. A fair read-write lock lets reads and sends run together, while
 * open and close take exclusive access, so the handle cannot be closed during a transfer. When
 * there is no handle or endpoint, a transfer returns the UNKNOWN disconnection error code and does
 * not call native code.
 */
package com.mivelia.infrastructure.utils

import android.hardware.usb.UsbEndpoint
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason
import app.logging.AppLog
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.withLock

object LibUsb {

    private external fun nativeUsbInit(): Long
    private external fun nativeUsbOpen(context: Long, fd: Int): Long
    private external fun nativeUsbClose(handle: Long)
    private external fun nativeUsbExit(handle: Long): Unit
    private external fun nativeUsbBulkTransferRead(handle: Long, endpoint: Int, data: ByteArray,
            offset: Int, size: Int, timeout: Int): Int
    private external fun nativeUsbBulkTransferSend(handle: Long, endpoint: Int, data: ByteArray,
            offset: Int, size: Int, timeout: Int): Int
    private external fun nativeUsbBulkTransferCancel()

    /**
     * Null when no device is open; a zero returned by nativeUsbOpen is turned back into null.
     */
    private var deviceHandle: Long? = null
    private val lockHandle: ReadWriteLock = ReentrantReadWriteLock(true)

    private var context = 0L

    init {
        System.loadLibrary("libusb")
        context = nativeUsbInit()
    }

    fun open(fd: Int): Boolean {
        lockHandle.writeLock().withLock {
            // Only one device can be open at a time, so a second open fails until close runs.
            if (deviceHandle != null) {
                AppLog.error("USB file descriptor #$fd is already open.")
                return false
            }

            if (context == 0L) {
                AppLog.warn("USB library is not initialized. Initializing again...")
                context = nativeUsbInit()
                if (context == 0L) {
                    AppLog.error("USB library can't be initialized.")
                    return false
                }
            }

            deviceHandle = nativeUsbOpen(context, fd)
            if (deviceHandle != 0L) {
                return true
            } else {
                deviceHandle = null
            }
            AppLog.error("Can't open USB library device.")
        }
        return false
    }

    fun close() {
        lockHandle.writeLock().withLock {
            val handle = this.deviceHandle ?: return
            nativeUsbClose(handle)
            this.deviceHandle = null
        }
    }

    /**
     * Closes any open device first, then releases the context if one was created.
     */
    fun finalize() {
        close()
        if (context != 0L) {
            nativeUsbExit(context)
        }
    }

    fun read(endpoint: UsbEndpoint?, data: ByteArray, offset: Int, size: Int,
            timeout: Int): Int {
        lockHandle.readLock().withLock {
            if (deviceHandle != null && endpoint != null) {
                return nativeUsbBulkTransferRead(deviceHandle!!, endpoint.address, data, offset,
                        size, timeout)
            }
            return DeviceDisconnectionReason.UNKNOWN.errorCode
        }
    }

    fun send(endpoint: UsbEndpoint?, data: ByteArray, offset: Int, size: Int,
            timeout: Int): Int {
        lockHandle.readLock().withLock {
            if (deviceHandle != null && endpoint != null) {
                return nativeUsbBulkTransferSend(deviceHandle!!, endpoint.address, data,
                        offset, size, timeout)
            }
            return DeviceDisconnectionReason.UNKNOWN.errorCode
        }
    }

    /**
     * Takes no lock, so it does not wait behind transfers that hold the read lock or behind an
     * open or close that holds the write lock.
     */
    fun cancel() {
        nativeUsbBulkTransferCancel()
    }
}
