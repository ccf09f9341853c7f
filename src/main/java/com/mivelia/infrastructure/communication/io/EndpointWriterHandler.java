package com.mivelia.infrastructure.communication.io;

import app.logging.AppLog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.generated.transport.FilePacket;
import com.mivelia.infrastructure.generated.transport.FilePacketFlags;
import com.mivelia.infrastructure.generated.transport.FramePacket;
import com.mivelia.infrastructure.generated.transport.JsonPacket;
import com.mivelia.infrastructure.generated.transport.PicturePacket;
import com.mivelia.infrastructure.generated.transport.PongPacket;
import com.mivelia.infrastructure.generated.transport.WifiPacket;

import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;

/**
 * Handler that writes data to the given {@link CommunicationEndpoint}.
 * <p/>
 * This handler must be run on a dedicated thread, as it blocks while waiting for the connection
 * to be established.
 */
public class EndpointWriterHandler extends Handler {

    private final CommunicationEndpoint mEndpoint;

    private final CountDownLatch mConnectionLatch = new CountDownLatch(1);

    private volatile boolean mIsPaused;

    private short mFilePacketSequenceNum;

    /**
     * Constructor.
     * @param looper the looper of the thread the handler runs on
     * @param endpoint the outgoing communication endpoint
     */
    public EndpointWriterHandler(Looper looper, CommunicationEndpoint endpoint) {
        super(looper);
        mEndpoint = endpoint;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes: 0 waits for startWriting(), 1 sleeps arg1 ms, 2 sends a pong, 3 and 4
        // send the String in obj, 5 sends the FilePacketData in obj, 6 the PicturePacket in obj, 7
        // the FramePacket in obj. Any other code is ignored.
        switch (msg.what) {
            case 0:
                // Messages run one at a time on this looper, so a code 0 queued first holds back
                // every later write until startWriting() is called.
                waitForConnection();
                break;
            case 1:
                pause(msg.arg1);
                break;
            case 2:
                sendPong();
                break;
            case 3:
                sendJsonMessage((String) msg.obj);
                break;
            case 4:
                sendWifiMessage((String) msg.obj);
                break;
            case 5:
                sendFilePacket((FilePacketData) msg.obj);
                break;
            case 6:
                byte[] picture = ((PicturePacket) msg.obj).getData();
                writePacket(picture, picture.length);
                break;
            case 7:
                byte[] frame = ((FramePacket) msg.obj).getData();
                writePacket(frame, frame.length);
                break;
            default:
                return;
        }
    }

    /** Lets pending messages being handled now. */
    public void startWriting() {
        mConnectionLatch.countDown();
    }

    public boolean isPaused() {
        return mIsPaused;
    }

    private void waitForConnection() {
        try {
            mConnectionLatch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the looper thread can still see the interrupt after
            // the wait is cut short.
            Thread.currentThread().interrupt();
        }
    }

    private void pause(int duration_ms) {
        // While sleeping, this handler processes no other message. isPaused() reports the pause to
        // other threads through the volatile flag.
        mIsPaused = true;
        try {
            Thread.sleep(duration_ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. The pause ends early and mIsPaused is cleared anyway.
            Thread.currentThread().interrupt();
        }
        mIsPaused = false;
    }

    private void sendPong() {
        PongPacket pongPacket = PongPacket.create();
        writePacket(pongPacket.getData(), pongPacket.getSize());
    }

    private void sendJsonMessage(String jsonMessage) {
        AppLog.info("Send %s", jsonMessage);
        JsonPacket jsonPacket = JsonPacket.create(jsonMessage);
        writePacket(jsonPacket.getData(), jsonPacket.getSize());
    }

    private void sendWifiMessage(String wifiMessage) {
        AppLog.info("Send %s", wifiMessage);
        WifiPacket wifiPacket = WifiPacket.create(wifiMessage);
        writePacket(wifiPacket.getData(), wifiPacket.getSize());
    }

    /**
     * Sends a file packet, sequence number automatically updated.
     * @param data file packet
     */
    private void sendFilePacket(FilePacketData data) {
        // START_OF_FILE resets the counter to 0 and each later packet adds one, so a start packet
        // followed by two more sends 0, 1, 2. The short wraps from 32767 to -32768.
        if (data.flags.contains(FilePacketFlags.START_OF_FILE)) {
            mFilePacketSequenceNum = 0;
        } else {
            mFilePacketSequenceNum++;
        }
        FilePacket filePacket = FilePacket.create(data.buffer, data.offset, data.length, data.flags,
                                                  mFilePacketSequenceNum);
        writePacket(filePacket.getData(), filePacket.getSize());
    }

    private void writePacket(byte[] data, int dataSize) {
        int numWrittenBytes;
        // Data is written in chunks of at most 65536 bytes.
        int numToWriteBytes;
        int totalNumWrittenBytes = 0;
        while (totalNumWrittenBytes < dataSize) {
            // Example: a 150000-byte packet is sent as chunks of 65536, 65536 and 18928 bytes.
            numToWriteBytes = Math.min(dataSize - totalNumWrittenBytes, 65536);
            long triedWriteTime = System.currentTimeMillis();
            numWrittenBytes = mEndpoint.writeData(data, totalNumWrittenBytes, numToWriteBytes);
            if (numWrittenBytes == numToWriteBytes) {// all good, the whole chunk was written
                AppLog.info("Wrote " + numWrittenBytes + " in " +
                        (System.currentTimeMillis() - triedWriteTime) + "ms");
                totalNumWrittenBytes += numWrittenBytes;
            } else if (numWrittenBytes < 0) {
                AppLog.error("Error while writing: %s", numWrittenBytes);
                // A negative result closes the connection through the endpoint, and the rest of
                // this packet is dropped.
                mEndpoint.handleConnectionClose(numWrittenBytes);
                break;
            } else {
                AppLog.error("Written " + numWrittenBytes + ", which is less than packet size of " +
                        numToWriteBytes);
                // A short write still advances the offset, so the next pass sends only the bytes
                // not yet written.
                totalNumWrittenBytes += numWrittenBytes;
            }
        }
    }

    /**
     * Data transfer object to pass a file packet to {@link EndpointWriterHandler}.
     */
    public static class FilePacketData {

        public byte[] buffer;

        public int offset;

        public int length;

        public EnumSet<FilePacketFlags> flags;
    }
}
