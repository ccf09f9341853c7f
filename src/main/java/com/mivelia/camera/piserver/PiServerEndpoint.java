/*
 * Adapts a PiClient websocket link to the CommunicationEndpoint read and write contract. The
 * constructor builds the client for the given host with this endpoint as its result listener.
 * onConnect blocks until the link opens, then reports success or CONNECTION_FAILED. Reads and
 * writes pass through to the client only while it is open. Result-code packets arrive in onResult,
 * where a non-zero status byte schedules a MANUALLY_CLOSED disconnect on the UI thread.
 */
package com.mivelia.camera.piserver;

import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.utils.AsyncKt;

import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Objects;

import kotlin.Unit;

public class PiServerEndpoint extends CommunicationEndpoint implements PiClientListener {
    private final PiClient mClient;
    private final PiInterface mInterface;

    public PiServerEndpoint(String networkHost) {
        Objects.requireNonNull(networkHost);

        try {
            mClient = new PiClient(networkHost, this);
            mInterface = new PiInterface(mClient);
        } catch (URISyntaxException ex) {
            // A malformed host makes the URI invalid; the checked exception is rethrown unchecked,
            // so construction fails rather than leaving the fields unset.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public int readData(byte[] buffer, int offset, int length) {
        PiClient clientCopy = mClient;
        // On a link that is not open, this returns the UNKNOWN error code instead of waiting on
        // the client's packet queue.
        if (clientCopy == null || !clientCopy.isOpen()) {
            return DeviceDisconnectionReason.UNKNOWN.getErrorCode();
        }

        // Returns bytes copied, at most length, or -1 if the link closed or the thread was
        // interrupted while waiting.
        return clientCopy.pollCameraData(buffer, offset, length);
    }

    @Override
    public int writeData(byte[] buffer, int offset, int length) {
        PiClient clientCopy = mClient;
        if (clientCopy == null || !clientCopy.isOpen()) {
            return DeviceDisconnectionReason.UNKNOWN.getErrorCode();
        }

        // Sends length plus one type byte, but reports only length as written.
        return clientCopy.postCameraData(buffer, offset, length);
    }

    //region PiClientListener Implementation
    // Result-code packet. Notify interface of result code.
    @Override
    public void onResult(byte result, ByteBuffer message) {
        // The client has already consumed the type and result bytes, so this reads the packet's
        // third byte as the status.
        boolean connectionClosed = message.get() != 0;
        if (connectionClosed) {
            AsyncKt.runOnUiThread(() -> {
                // Non-zero status byte; terminate client on the UI thread.
                disconnect(DeviceDisconnectionReason.MANUALLY_CLOSED);
                return Unit.INSTANCE;
            });
        }

        // Only result codes 0 and 1 are accepted.
        switch (result) {
            case 0:
                return;

            case 1:
                return;

            default:
                throw new IllegalArgumentException("Invalid result: " + result);
        }
    }
    //endregion

    //region CommunicationEndpoint Overrides
    @Override
    protected void onConnect() {
        try {
            // A false return means the handshake did not succeed.
            if (!mClient.connectBlocking()) {
                disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
            } else {
                onConnection();
            }
        } catch (InterruptedException ex) {
            // Reset interrupted status.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void onDisconnect() {
        try {
            // Waits for the close to finish; the client's close callback queues its end marker,
            // which releases a reader blocked in pollCameraData.
            mClient.closeBlocking();
        } catch (InterruptedException ex) {
            // Reset interrupted status.
            Thread.currentThread().interrupt();
        }
    }
    //endregion

    @Override
    protected String getLogTag() {
        return "PiServerEndpoint";
    }
}
