package com.mivelia.camera.piserver;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Handles high level communication protocol. This includes framing and
 * deframing of API call data into raw websocket packets, and managing websocket
 * transport.
 */
class PiClient extends WebSocketClient {

    /** Queued when the link closes, to wake a reader waiting for data. */
    private static final ByteBuffer CLOSED = ByteBuffer.allocate(0);

    private final PiClientListener mListener;
    private final LinkedBlockingQueue<ByteBuffer> mDataQueue = new LinkedBlockingQueue<>();

    PiClient(String host, PiClientListener listener) throws URISyntaxException {
        // The port is fixed, so callers pass only the host.
        super(new URI("ws://" + host + ":9002"));
        mListener = listener;

        // Lets the local address be reused, so reconnecting does not wait for the old socket to
        // release it.
        setReuseAddr(true);
    }

    //region WebSocketClient Overrides
    @Override
    public void onOpen(ServerHandshake handshake) {
    }

    @Override
    public void onMessage(String message) {
    }

    /**
     * Reading the type byte moves the buffer position, so anything queued or passed on starts at
     * the payload.
     */
    @Override
    public void onMessage(ByteBuffer message) {
        // First byte of packet indicates packet type.
        byte type = message.get();

        switch (type) {
            case 0:
                // Data packet. Append contents for later transmission.
                mDataQueue.add(message);

                break;

            case 2:
                // Result-code packet. Notify interface of result code.
                byte result = message.get();
                if (mListener != null) {
                    // The listener reads further bytes from this same buffer, after the result
                    // byte.
                    mListener.onResult(result, message);
                }

                break;

            default:
                // Thrown on the websocket thread for any type other than 0 or 2.
                throw new IllegalArgumentException("Invalid packet type: " + type);
        }
    }

    @Override
    public void onError(Exception ex) {
    }

    /**
     * Also follows every error that ends the link.
     */
    @Override
    public void onClose(int reason, String message, boolean remote) {
        mDataQueue.add(CLOSED);
    }
    //endregion

    //region Custom API Methods
    int pollCameraData(byte[] buffer, int offset, int length) {
        try {
            // Retrieve from queue. Blocks if empty.
            ByteBuffer dataPacket = mDataQueue.take();
            if (dataPacket == CLOSED) {
                // -1 signals the closed link, as an interruption does.
                return -1;
            }

            // A packet is consumed whole; bytes beyond length are not returned by later calls.
            int limit = Math.min(length, dataPacket.remaining());

            dataPacket.get(buffer, offset, limit);
            return limit;
        } catch (InterruptedException ex) {
            // Reset interrupted status.
            Thread.currentThread().interrupt();
            // -1 signals interruption and the interrupt flag is restored.
            return -1;
        }
    }

    int postCameraData(byte[] buffer, int offset, int length) {
        // One extra byte for the type marker; for example, length 4 gives a 5-byte packet [0,
        // b0..b3].
        ByteBuffer dataPacket = ByteBuffer.allocate(length + 1);

        // Mark message as having data payload.
        dataPacket.put((byte) 0);
        dataPacket.put(buffer, offset, length);

        // Prepare for send.
        ((Buffer) dataPacket).flip();

        send(dataPacket);
        // Returns length as soon as send is called, without waiting for delivery.
        return length;
    }
    //endregion
}
