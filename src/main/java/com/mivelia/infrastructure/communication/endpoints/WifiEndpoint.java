/*
 * Connects to a camera over Wi-Fi, using a TCP socket for the byte stream and JSON requests and a
 * UDP socket for RTP datagrams. onConnect reads the host and port from preferences, starts an
 * RtpReaderThread and requests a Wi-Fi network. When a network is available, a background thread
 * binds and connects both sockets and hands them to connectToHost on the UI thread, which starts
 * data reading and sends the token request. A successful token reply calls finishConnection, which
 * starts a one-second keep-alive timer and RTP reading and then reports the connection. Each
 * keep-alive reply feeds a moving average of read bandwidth that is posted on the EventBus, and
 * onDisconnect tears down the callback, the timer, the sockets and the reader thread.
 */
package com.mivelia.infrastructure.communication.endpoints;

import app.logging.AppLog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;

import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.communication.WifiBandwidthEvent;
import com.mivelia.infrastructure.communication.io.EndpointWriterHandler;
import com.mivelia.infrastructure.communication.io.RtpReaderThread;
import com.mivelia.infrastructure.generated.request.CameraInfos;
import com.mivelia.infrastructure.generated.request.CameraRequestFactory;
import com.mivelia.infrastructure.generated.request.CameraRequestReceptionHandler;
import com.mivelia.infrastructure.generated.request.CameraStatus;
import com.mivelia.infrastructure.generated.request.Request;
import com.mivelia.infrastructure.generated.request.RequestAdaptor;
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler;
import com.mivelia.infrastructure.generated.request.RequestTransmissionHandler;
import com.mivelia.infrastructure.utils.AsyncKt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

public class WifiEndpoint extends CommunicationEndpoint {
    /**
     * Of all the camera callbacks, only the Wi-Fi protocol number is acted on. The other callbacks
     * do nothing.
     */
    private class WifiReceptionHandler extends CameraRequestReceptionHandler {
        @Override
        public void onWifiProtocolNumber(int protocolNumber) {
            mProtocolNumber = protocolNumber;
        }

        @Override
        public void onCameraPowerOff() {
        }

        @Override
        public void onIdleModeExited() {
        }

        @Override
        public void onCameraInfos(CameraInfos cameraInfos) {
        }

        @Override
        public void onCameraStatus(CameraStatus cameraStatus) {
        }

        @Override
        public void onWifiCredentialsAcceptanceStatus(boolean success) {
        }

        @Override
        public void onWifiCredentialsSharingStatus(boolean success) {
        }
    }

    private class WifiTransmissionHandler extends RequestTransmissionHandler {
        @Override
        public void onJson(String message) {
            // While connecting, the JSON is queued as message 4 on a short-lived HandlerThread.
            // quitSafely still delivers that already queued message before the looper stops. When
            // connected, the message goes through sendWifiMessage, and in any other state it is
            // dropped.
            if (isConnecting()) {
                final HandlerThread tempWriterThread = new HandlerThread("WifiEndpointWriterThread");
                tempWriterThread.start();

                final EndpointWriterHandler tempWriterHandler = new EndpointWriterHandler(tempWriterThread.getLooper(), WifiEndpoint.this);
                final Message jsonMessage = tempWriterHandler.obtainMessage(4, 0, 0, message);
                tempWriterHandler.sendMessage(jsonMessage);

                tempWriterThread.quitSafely();
            } else if (isConnected()) {
                sendWifiMessage(message);
            }
        }
    }

    private class KeepAliveSendTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask runs on the Timer's own thread, so the keep-alive is posted to the UI
            // thread instead.
            AsyncKt.runOnUiThread(() -> {
                sendKeepAlive();
                return Unit.INSTANCE;
            });
        }
    }

    /**
     * Weight of each new bandwidth sample: average += 0.3 * (sample - average). For example, an
     * average of 1000 and a sample of 2000 give 1300.
     */
    private static final float BYTES_PER_SECOND_EMA_FILTER_COEFFICIENT = 0.3f;

    private ConnectivityManager.NetworkCallback mNetworkCallback;
    private Socket mSocket;
    private RtpReaderThread mRtpReaderThread;
    private DatagramSocket mDatagramSocket;
    private SocketAddress mDatagramRemoteAddress;
    private Timer mKeepAliveTimer;
    /**
     * The send time and the total of read bytes at the last keep-alive. broadcastRoundTripTime
     * measures the bytes read since that snapshot.
     */
    private long mKeepAliveTimestamp;
    private long mLastKeepAliveReadBytes;
    private float mBytesPerSecondMovingAverage;

    private final String mToken;
    private final RequestAdaptor mWifiRequestAdaptor = RequestAdaptor.create(1);

    public WifiEndpoint(String token) {
        mToken = Objects.requireNonNull(token);

        mWifiRequestAdaptor.setCameraReceptionHandler(new WifiReceptionHandler());
        mWifiRequestAdaptor.setTransmissionHandler(new WifiTransmissionHandler());
    }

    @Override
    public int readData(byte[] data, int offset, int length) {
        // The UNKNOWN error code is returned when there is no socket or on a plain IOException.
        // SocketException extends IOException, so it has to be caught first to be mapped to a more
        // specific reason.
        int byteCount = DeviceDisconnectionReason.UNKNOWN.getErrorCode();
        if (mSocket != null) {
            try {
                final InputStream inputStream = mSocket.getInputStream();
                // Per the InputStream contract, this returns -1 at end of stream.
                byteCount = inputStream.read(data, offset, length);
            } catch (SocketException e) {
                AppLog.e(e);
                byteCount = getDisconnectionReasonFromException(e).getErrorCode();
            } catch (IOException e) {
                AppLog.e(e);
            }
        }
        return byteCount;
    }

    @Override
    public int writeData(byte[] data, int offset, int length) {
        int byteCount = DeviceDisconnectionReason.UNKNOWN.getErrorCode();
        if (mSocket != null) {
            try {
                final OutputStream outputStream = mSocket.getOutputStream();
                outputStream.write(data, offset, length);
                // OutputStream.write either writes all bytes or throws, so success reports the
                // full length.
                byteCount = length;
            } catch (IOException e) {
                AppLog.e(e);
            }
        }
        return byteCount;
    }

    @Override
    public boolean readRtpDatagram(DatagramPacket packet) {
        if (mDatagramSocket != null) {
            try {
                mDatagramSocket.receive(packet);
                // Stores the sender of the last received datagram as the destination for
                // writeRtpDatagram, so nothing can be sent until a datagram has arrived.
                mDatagramRemoteAddress = packet.getSocketAddress();
                return true;
            } catch (IOException e) {
                AppLog.e(e);
            }
        }
        return false;
    }

    @Override
    public boolean writeRtpDatagram(DatagramPacket packet) {
        if (mDatagramSocket != null && mDatagramRemoteAddress != null) {
            packet.setSocketAddress(mDatagramRemoteAddress);

            try {
                mDatagramSocket.send(packet);
                return true;
            } catch (IOException e) {
                AppLog.e(e);
            }
        }
        return false;
    }

    @Override
    protected void onConnect() {
        // The camera's address is a setting, the camera's own by default.
        final String host = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("wifi_camera_host", "10.0.0.1");
        final int port = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("wifi_camera_port", 5004);
        AppLog.i("Connecting to host " + host + " port " + port);

        // The reader thread starts now, but it only begins reading once finishConnection calls
        // startReading.
        mRtpReaderThread = new RtpReaderThread(this);
        mRtpReaderThread.start();

        // Returns at once. The sockets are connected later by the network callback.
        connectSocket(host, port);
    }

    @Override
    protected void onDisconnect() {
        // The callback is still set only if no network became available before the disconnect.
        if (mNetworkCallback != null) {
            ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
            mNetworkCallback = null;
        }

        if (mKeepAliveTimer != null) {
            mKeepAliveTimer.cancel();
            mKeepAliveTimer = null;
        }

        if (mDatagramSocket != null) {
            mDatagramSocket.close();
            mDatagramSocket = null;
        }

        if (mSocket != null) {
            close(mSocket);
            mSocket = null;
        }

        // Expects onConnect to have created the reader thread.
        mRtpReaderThread.interrupt();
        mRtpReaderThread = null;

        // Resets the average so that the next connection's bandwidth starts from zero.
        mBytesPerSecondMovingAverage = 0.f;
    }

    @Override
    protected void onWifiPacket(String message) {
        // Incoming JSON goes to the request adaptor, which was given the reception and
        // transmission handlers in the constructor.
        mWifiRequestAdaptor.receiveJson(message);
    }

    @Override
    protected String getLogTag() {
        return "WifiEndpoint";
    }

    private void connectSocket(final String host, final int port) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        // Requesting a Wi-Fi transport lets the sockets be bound to Wi-Fi even when another
        // network is the default. The callback is unregistered on the first onAvailable, so a
        // later one does not open a second socket, or by onDisconnect if none came.
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                connectivityManager.unregisterNetworkCallback(this);
                mNetworkCallback = null;
                connectSocket(network, host, port);
            }
        };
        connectivityManager.requestNetwork(builder.build(), mNetworkCallback);
    }

    private void connectSocket(final Network network, final String host, final int port) {
        // The blocking connect runs on its own thread, because Android forbids network I/O on the
        // main thread. connect without a timeout waits until the system gives up.
        new Thread() {
            @Override
            public void run() {
                final Socket socket = new Socket();
                try {
                    network.bindSocket(socket);
                    socket.connect(new InetSocketAddress(host, port));

                    // The datagram socket is bound to a free local port and then tied to the same
                    // Wi-Fi network as the TCP socket.
                    final DatagramSocket datagramSocket = new DatagramSocket();
                    network.bindSocket(datagramSocket);

                    // The sockets are handed over on the UI thread, where connectToHost checks the
                    // connection state.
                    AsyncKt.runOnUiThread(() -> {
                        connectToHost(socket, datagramSocket);
                        return Unit.INSTANCE;
                    });
                } catch (Exception e) {
                    AppLog.e(e);
                    close(socket);
                    AsyncKt.runOnUiThread(() -> {
                        disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
                        return Unit.INSTANCE;
                    });
                }
            }
        }.start();
    }

    final void connectToHost(Socket socket, DatagramSocket datagramSocket) {
        // After a disconnect while the sockets were connecting, onDisconnect had none to close.
        if (!isConnecting()) {
            datagramSocket.close();
            close(socket);
            return;
        }

        mSocket = socket;
        mDatagramSocket = datagramSocket;

        // Reading starts before the token is sent so that the token reply can be read.
        startDataReading();
        sendToken();
    }

    private void finishConnection() {
        // A token reply that arrives after a disconnect starts no timer.
        if (!isConnecting()) {
            return;
        }

        mKeepAliveTimer = new Timer();
        // The first keep-alive runs after 1000 ms, then one runs every 1000 ms.
        mKeepAliveTimer.scheduleAtFixedRate(new KeepAliveSendTask(), 1000, 1000);
        mRtpReaderThread.startReading();

        onConnection();
    }

    private void sendToken() {
        final Request wifiTokenRequest = CameraRequestFactory.createWifiTokenRequest(mToken);
        wifiTokenRequest.setCompletionHandler(new RequestCompletionHandler() {
            @Override
            public void onSuccess() {
                finishConnection();
            }

            @Override
            public void onError(int errorCode) {
                disconnect(DeviceDisconnectionReason.CONNECTION_FAILED);
            }
        });
        mWifiRequestAdaptor.send(wifiTokenRequest);
    }

    private void sendKeepAlive() {
        // Reset the request adaptor after a fixed time interval in case of hanging talker or receiver.
        final long MAX_ROUND_TRIP_TIME = 5000;
        // A busy adaptor means the previous request is still pending, and the tick is skipped
        // until 5000 ms have passed. For example, with a send at t=0, the ticks at 1000 to 5000
        // skip. At 6000, 5000 ms is reported as the round trip, the adaptor is reset and a new
        // keep-alive is sent.
        if (!mWifiRequestAdaptor.isIdle()) {
            if (System.currentTimeMillis() - mKeepAliveTimestamp <= MAX_ROUND_TRIP_TIME) {
                return;
            }

            broadcastRoundTripTime(MAX_ROUND_TRIP_TIME);
            mWifiRequestAdaptor.reset();
        }

        mKeepAliveTimestamp = System.currentTimeMillis();
        mLastKeepAliveReadBytes = getTotalNumReadBytes();

        final Request wifiKeepAliveRequest = CameraRequestFactory.createWifiKeepAliveRequest();
        wifiKeepAliveRequest.setCompletionHandler(new RequestCompletionHandler() {
            @Override
            public void onSuccess() {
                // The round trip is measured from the timestamp set just before this request was
                // sent.
                final long roundTripTime = System.currentTimeMillis() - mKeepAliveTimestamp;
                broadcastRoundTripTime(roundTripTime);
            }

            @Override
            public void onError(int errorCode) {
            }
        });
        mWifiRequestAdaptor.send(wifiKeepAliveRequest);
    }

    /** Closes the socket; a failure to close is only logged. */
    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            AppLog.e(e);
        }
    }

    private void broadcastRoundTripTime(long milliseconds) {
        // For example, 250000 bytes read over 500 ms give 500000 B/s, and from an average of 0 the
        // new average is 150000.
        final float currentNumReadBytes = (float) (getTotalNumReadBytes() - mLastKeepAliveReadBytes);
        final float bytesPerSecond = currentNumReadBytes * 1000.f / milliseconds;
        mBytesPerSecondMovingAverage += BYTES_PER_SECOND_EMA_FILTER_COEFFICIENT * (bytesPerSecond - mBytesPerSecondMovingAverage);

        EventBus.getDefault().post(new WifiBandwidthEvent(mBytesPerSecondMovingAverage));
    }

    private static DeviceDisconnectionReason getDisconnectionReasonFromException(Exception e) {
        // The reason is chosen from the text of the exception, checked in this order, and UNKNOWN
        // is returned when nothing matches.
        if (e.toString().contains("Socket closed")) {
            return DeviceDisconnectionReason.MANUALLY_CLOSED;
        } else if (e.toString().contains("Software caused connection abort")) {
            return DeviceDisconnectionReason.WIFI_SSID_CHANGED;
        } else if (e.toString().contains("Connection reset")) {
            return DeviceDisconnectionReason.WIFI_CONNECTION_LOST;
        }

        return DeviceDisconnectionReason.UNKNOWN;
    }
}
