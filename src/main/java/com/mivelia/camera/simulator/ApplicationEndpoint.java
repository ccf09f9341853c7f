/*
 * Links an application side to a simulated camera side over two hand-off queues. Bytes the
 * simulator passes to postData come out of the application's readData, and bytes the application
 * passes to writeData come out of the simulator's pollData. A SynchronousQueue holds nothing, so
 * each put blocks until the other side takes it, and every transfer pairs one thread on each side.
 * While the pause flag is set, each application read or write also needs an item from the step
 * queue. dropConnection wakes the poller with a closed marker.
 */
package com.mivelia.camera.simulator;

import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.generated.transport.PacketHandler;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

class ApplicationEndpoint extends CommunicationEndpoint {
    private PacketHandler mPacketHandler;
    private final SynchronousQueue<DataBuffer> mReadQueue = new SynchronousQueue<>();
    private final SynchronousQueue<DataBuffer> mWriteQueue = new SynchronousQueue<>();
    /**
     * While paused, each application read or write takes one object from this queue, so each
     * object put here lets one call through.
     */
    private final SynchronousQueue<Object> mStepQueue = new SynchronousQueue<>();
    /**
     * Volatile because it is read without locking on every read and write call.
     */
    private volatile boolean mIsCameraPaused;

    /** Handed to the application's read in place of data when the camera goes away. */
    private static final DataBuffer CLOSED = new DataBuffer(new byte[0], 0, 0);

    @Override
    public int readData(byte[] bytes, int offset, int length) {
        try {
            if (mIsCameraPaused) {
                // Waits at most 50 ms for a step; returning 0 means no bytes were transferred on
                // this call.
                if (mStepQueue.poll(50, TimeUnit.MILLISECONDS) == null) {
                    return 0;
                }
            }
            // Blocks until postData hands over a buffer.
            DataBuffer buffer = mWriteQueue.take();
            // A buffer larger than the caller's room is cut: with length 4 and a 10-byte buffer, 4
            // bytes are copied and the other 6 are dropped, not kept for the next read.
            length = Math.min(length, buffer.mLength);
            System.arraycopy(buffer.mBuffer, 0, bytes, offset, length);
            return length;
        } catch (InterruptedException e) {
            // Restores the interrupt flag and reports the link as failed with the UNKNOWN
            // disconnection code.
            Thread.currentThread().interrupt();
            return DeviceDisconnectionReason.UNKNOWN.getErrorCode();
        }
    }

    @Override
    public int writeData(byte[] bytes, int offset, int length) {
        try {
            if (mIsCameraPaused) {
                if (mStepQueue.poll(50, TimeUnit.MILLISECONDS) == null) {
                    return 0;
                }
            }
            // Copied into a new buffer, then blocks until pollData takes it; the full length is
            // reported as written.
            mReadQueue.put(new DataBuffer(bytes, offset, length));
            return length;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return DeviceDisconnectionReason.UNKNOWN.getErrorCode();
        }
    }

    @Override
    public PacketHandler getPacketHandler() {
        return mPacketHandler;
    }

    void setPacketHandler(PacketHandler packetHandler) {
        mPacketHandler = packetHandler;
    }

    @Override
    protected String getLogTag() {
        return "ApplicationEndpoint";
    }

    @Override
    protected void onConnect() {
        // There is no transport to open, so the connection is reported at once.
        onConnection();
    }

    @Override
    protected void onDisconnect() {

    }

    int postData(byte[] data, int offset, int length) {
        try {
            // Blocks until the application's readData takes this buffer.
            mWriteQueue.put(new DataBuffer(data, offset,  length));
            return length;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return DeviceDisconnectionReason.UNKNOWN.getErrorCode();
        }
    }

    /** The camera goes away, as a restarting one does: the application's reader finds the link closed. */
    void dropConnection() {
        // Put from a thread of its own, as the application's reader may be busy with a read.
        new Thread(() -> {
            try {
                mReadQueue.put(CLOSED);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }).start();
    }

    int pollData(byte[] data, int offset, int length) {
        try {
            // Blocks until the application's writeData or dropConnection supplies a buffer.
            DataBuffer dataBuffer = mReadQueue.take();
            // The marker is matched by identity, so an empty write from the application, which is
            // a new object, is never taken for it.
            if (dataBuffer == CLOSED) {
                return DeviceDisconnectionReason.UNKNOWN.getErrorCode();
            }
            // Truncated the same way as in readData; surplus bytes are lost.
            length = Math.min(length, dataBuffer.mLength);
            System.arraycopy(dataBuffer.mBuffer, 0, data, offset, length);
            return length;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return DeviceDisconnectionReason.UNKNOWN.getErrorCode();
        }
    }

    private static class DataBuffer {
        byte[] mBuffer;
        int mLength;

        /**
         * Copies length bytes starting at offset, so later changes to the caller's array do not
         * alter the queued data.
         */
        DataBuffer(byte[] buffer, int offset, int length) {
            mBuffer = new byte[length];
            mLength = length;
            System.arraycopy(buffer, offset, mBuffer, 0, mLength);
        }
    }
}
