package com.mivelia.infrastructure.communication.io;

import app.logging.AppLog;

import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.generated.transport.RtpReader;

import java.net.DatagramPacket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CountDownLatch;

/**
 * A thread that reads network data from the given {@link CommunicationEndpoint} into its internal
 * buffer and feeds an {@link RtpReader}.
 */
public class RtpReaderThread extends Thread {

    private final CommunicationEndpoint mEndpoint;

    private final RtpReader mReader = RtpReader.create();

    private final CountDownLatch mConnectionLatch = new CountDownLatch(1);

    /**
     * Constructor.
     * @param endpoint the incoming communication endpoint
     */
    public RtpReaderThread(CommunicationEndpoint endpoint) {
        mEndpoint = endpoint;
        mReader.setRtpHandler(mEndpoint.getRtpHandler());
    }

    @Override
    public void run() {
        AppLog.info("Starting thread");

        // 64 KiB holds any datagram up to the UDP length limit.
        ByteBuffer buffer = ByteBuffer.allocate(64 * 1024).order(ByteOrder.BIG_ENDIAN);
        // A single DatagramPacket is reused for every read. Only the offset and length it reports
        // after a read are passed to the reader.
        DatagramPacket datagram = new DatagramPacket(buffer.array(), 0, buffer.capacity());

        try {
            // Waits for startReading(). An interrupt here ends the thread without reading.
            mConnectionLatch.await();

            // interrupt() must be called to stop this thread
            while (!isInterrupted()) {
                // A false result feeds nothing and the loop tries again. Only an interrupt ends
                // the loop.
                if (mEndpoint.readRtpDatagram(datagram)) {
                    mReader.read(datagram.getData(), datagram.getOffset(), datagram.getLength());
                }
            }
        } catch (InterruptedException e) {
        }

        AppLog.info("Thread interrupted");
    }

    public void startReading() {
        mConnectionLatch.countDown();
    }
}
