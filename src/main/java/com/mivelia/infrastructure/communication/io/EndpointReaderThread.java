package com.mivelia.infrastructure.communication.io;

import app.logging.AppLog;

import android.os.Process;

import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.generated.transport.PacketReader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

/**
 * A thread that reads network data from the given {@link CommunicationEndpoint} into its internal
 * buffer and feeds an {@link PacketReader}.
 */
public class EndpointReaderThread extends Thread {

    /** The buffer size in bytes allocated for the reading thread. */
    private static final int INTERNAL_BUFFER_SIZE_BYTES = 512 * 1024;

    private final CommunicationEndpoint mEndpoint;

    private final PacketReader mReader = PacketReader.create();

    /** Counts the number of bytes read from the endpoint. */
    private volatile long mTotalNumReadBytes;

    private final CountDownLatch mConnectionLatch = new CountDownLatch(1);

    /**
     * Constructor.
     * @param endpoint the incoming communication endpoint
     */
    public EndpointReaderThread(CommunicationEndpoint endpoint) {
        super("EndpointReaderThread");
        mEndpoint = endpoint;
        mReader.setPacketHandler(mEndpoint.getPacketHandler());
    }

    @Override
    public void run() {
        AppLog.info("Starting thread");
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);

        ByteBuffer buffer = ByteBuffer.allocate(INTERNAL_BUFFER_SIZE_BYTES).order(ByteOrder.LITTLE_ENDIAN);

        int numReadBytes;
        try {
            mTotalNumReadBytes = 0;

            // Blocks until startReading() opens the latch, so nothing is read before then. An
            // interrupt while waiting ends the thread without reading anything.
            mConnectionLatch.await();

            // interrupt() must be called to stop this thread
            while (!isInterrupted()) {
                // The same 512 KiB buffer is reused for every read, and only its first
                // numReadBytes bytes are passed on.
                numReadBytes = mEndpoint.readData(buffer.array(), 0, buffer.capacity());
                // A zero-byte read is not counted or fed to the reader; the loop simply reads
                // again.
                if (numReadBytes > 0) {
                    // Only this thread writes the counter. It is volatile so
                    // getTotalNumReadBytes() sees current values from other threads.
                    mTotalNumReadBytes += numReadBytes;
                    mReader.read(buffer.array(), 0, numReadBytes);
                } else if (numReadBytes < 0) {
                    AppLog.error("Error while reading: %s", numReadBytes);
                    // A negative count is passed to the endpoint as the close reason, and the loop
                    // stops for good.
                    mEndpoint.handleConnectionClose(numReadBytes);
                    break;
                }
            }
        } catch (InterruptedException e) {
        }

        AppLog.info("Thread interrupted");
    }

    public void startReading() {

        mConnectionLatch.countDown();
    }

    public long getTotalNumReadBytes() {

        return mTotalNumReadBytes;
    }
}
