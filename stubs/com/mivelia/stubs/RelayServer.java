package com.mivelia.stubs;

import android.content.Context;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in (stubs/) for the relay server that PiServerEndpoint's PiClient talks to: a WebSocket
 * server on port 9002 of this machine (loopback only) that relays the app's link to a camera and
 * back. The camera is the project's simulator, through {@link SimulatorCamera}, one per connection.
 * Packets as PiClient reads and writes them:
 * <ul>
 * <li>data (first byte 0, then the camera's bytes), both ways;</li>
 * <li>result (first byte 2, a result byte, a status byte), to the app only: result 0 and a
 * non-zero status when the relay ends the link, because the camera went away or the relay stops.</li>
 * </ul>
 */
public class RelayServer extends WebSocketServer {

    public static final int PORT = 9002;

    private static final byte DATA = 0, RESULT = 2, LINK_CLOSED = 1;

    private final Context mContext;
    private final Map<WebSocket, SimulatorCamera> mCameras = new ConcurrentHashMap<>();
    private final CountDownLatch mStarted = new CountDownLatch(1);

    public RelayServer(Context context) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        mContext = context;
        setReuseAddr(true);
    }

    /** Starts the server and returns once it listens. */
    public void listen() throws InterruptedException {
        start();
        if (!mStarted.await(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("Relay server did not start on port " + PORT);
        }
    }

    @Override
    public void onStart() {
        mStarted.countDown();
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        SimulatorCamera camera = new SimulatorCamera(mContext);
        mCameras.put(connection, camera);
        camera.pump(new SimulatorCamera.Link() {
            @Override
            public void send(byte[] data, int offset, int length) throws IOException {
                byte[] packet = new byte[length + 1];
                packet[0] = DATA;
                System.arraycopy(data, offset, packet, 1, length);
                try {
                    connection.send(packet);
                } catch (WebsocketNotConnectedException e) {
                    throw new IOException(e);
                }
            }

            @Override
            public void cameraClosed() {
                closeLink(connection);
            }
        }, 512 * 1024);
    }

    @Override
    public void onMessage(WebSocket connection, ByteBuffer message) {
        SimulatorCamera camera = mCameras.get(connection);
        if (camera != null && message.get() == DATA) {
            byte[] data = new byte[message.remaining()];
            message.get(data);
            camera.write(data, 0, data.length);
        }
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        // The app sends binary packets only.
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        SimulatorCamera camera = mCameras.remove(connection);
        if (camera != null) {
            camera.close();
        }
    }

    @Override
    public void onError(WebSocket connection, Exception ex) {
        if (connection == null) {
            // The server itself failed (the port is taken): listen reports it.
            ex.printStackTrace();
        }
    }

    /** Tells each app that its link is closed, then stops. */
    @Override
    public void stop(int timeout) throws InterruptedException {
        for (WebSocket connection : mCameras.keySet()) {
            closeLink(connection);
        }
        super.stop(timeout);
    }

    /** The result packet that ends an app's link: result 0, a non-zero status. */
    private void closeLink(WebSocket connection) {
        if (connection.isOpen()) {
            connection.send(new byte[]{RESULT, 0, LINK_CLOSED});
        }
    }
}
