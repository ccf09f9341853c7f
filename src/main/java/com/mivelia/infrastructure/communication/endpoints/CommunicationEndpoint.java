/*
 * Base class for a transport to the device that runs one reader thread and one writer
 * HandlerThread per connection and turns incoming packets into EventBus events. connect starts
 * both threads and then calls the subclass's onConnect; the subclass calls onConnection once its
 * transport is ready, which starts reading and writing and notifies the Listener. Outgoing data
 * goes through the send methods as messages queued on the writer handler. Incoming packets reach
 * EndpointPacketHandler and EndpointRtpHandler, which hop to the UI thread and re-check the state
 * there before posting. disconnect, or handleConnectionClose on the UI thread, stops both threads
 * and tells the Listener once whether the connection failed or was lost.
 */
package com.mivelia.infrastructure.communication.endpoints;

import app.logging.AppLog;

import android.content.Context;
import android.os.HandlerThread;

import com.mivelia.infrastructure.communication.DeviceConnectionState;
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.communication.FilePacketEvent;
import com.mivelia.infrastructure.communication.FramePacketEvent;
import com.mivelia.infrastructure.communication.JsonPacketEvent;
import com.mivelia.infrastructure.communication.PicturePacketEvent;
import com.mivelia.infrastructure.communication.RtpFrameEvent;
import com.mivelia.infrastructure.communication.io.EndpointReaderThread;
import com.mivelia.infrastructure.communication.io.EndpointWriterHandler;
import com.mivelia.infrastructure.generated.transport.DebugPacket;
import com.mivelia.infrastructure.generated.transport.FilePacket;
import com.mivelia.infrastructure.generated.transport.FilePacketFlags;
import com.mivelia.infrastructure.generated.transport.FramePacket;
import com.mivelia.infrastructure.generated.transport.JsonPacket;
import com.mivelia.infrastructure.generated.transport.PacketHandler;
import com.mivelia.infrastructure.generated.transport.PicturePacket;
import com.mivelia.infrastructure.generated.transport.PingPacket;
import com.mivelia.infrastructure.generated.transport.PongPacket;
import com.mivelia.infrastructure.generated.transport.RtpFeedbackDatagram;
import com.mivelia.infrastructure.generated.transport.RtpFrame;
import com.mivelia.infrastructure.generated.transport.RtpHandler;
import com.mivelia.infrastructure.generated.transport.WifiPacket;
import com.mivelia.infrastructure.utils.AsyncKt;

import java.net.DatagramPacket;
import java.util.EnumSet;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

public abstract class CommunicationEndpoint {
    private Context mContext;
    private Listener mListener;
    private EndpointReaderThread mReaderThread;
    private EndpointWriterHandler mWriterHandler;
    private HandlerThread mWriterThread;
    /**
     * Starts at 1 and is overwritten by each received ping packet. CommunicationService reports
     * this value when the connection is established.
     */
    int mProtocolNumber = 1;
    private final EndpointPacketHandler mPacketHandler = new EndpointPacketHandler();
    private final EndpointRtpHandler mRtpHandler = new EndpointRtpHandler();
    /**
     * Moves from NOT_CONNECTED to CONNECTING in connect, to CONNECTED in onConnection, and back to
     * NOT_CONNECTED in disconnect. Once disconnected, the same instance can connect again.
     */
    private DeviceConnectionState mState = DeviceConnectionState.NOT_CONNECTED;

    public interface Listener {
        void onConnectedToDevice();

        void onConnectionToDeviceFailed();

        void onDisconnectedFromDevice(DeviceDisconnectionReason deviceDisconnectionReason);
    }

    protected void onPingPacket() {
    }

    protected void onWifiPacket(String message) {
    }

    public abstract int readData(byte[] data, int offset, int length);

    /**
     * Subclasses that carry RTP must override this and writeRtpDatagram. The defaults throw
     * RuntimeException.
     */
    public boolean readRtpDatagram(DatagramPacket datagramPacket) {
        throw new RuntimeException("Method not implemented");
    }

    public abstract int writeData(byte[] data, int offset, int length);

    public boolean writeRtpDatagram(DatagramPacket datagramPacket) {
        throw new RuntimeException("Method not implemented");
    }

    protected abstract String getLogTag();

    protected abstract void onConnect();

    protected abstract void onDisconnect();

    public void connect(Context context, Listener listener) {
        // A second connect while connecting or connected is ignored, and the first Context and
        // Listener are kept.
        if (this.mState != DeviceConnectionState.NOT_CONNECTED) {
            return;
        }
        AppLog.d("Connecting %s", getLogTag());
        this.mContext = context;
        this.mListener = listener;
        this.mState = DeviceConnectionState.CONNECTING;
        // The reader thread is started here, but it only reads once onConnection or
        // startDataReading calls startReading.
        this.mReaderThread = new EndpointReaderThread(this);
        this.mReaderThread.start();
        this.mWriterThread = new HandlerThread("EndpointWriterThread");
        this.mWriterThread.start();
        this.mWriterHandler = new EndpointWriterHandler(this.mWriterThread.getLooper(), this);
        // getLooper blocks until the writer thread is running, so getThreadId is valid here.
        android.os.Process.setThreadPriority(this.mWriterThread.getThreadId(), android.os.Process.THREAD_PRIORITY_MORE_FAVORABLE);
        // Message code 0 is queued before the subclass hook runs, so it is the first item the
        // writer thread handles.
        this.mWriterHandler.sendMessage(this.mWriterHandler.obtainMessage(0));
        onConnect();
    }

    public void disconnect(DeviceDisconnectionReason reason) {
        // Repeat calls return here, so the listener is notified at most once per connection.
        if (this.mState == DeviceConnectionState.NOT_CONNECTED) {
            return;
        }
        AppLog.d("Disconnecting %s", getLogTag());
        // The subclass closes its transport first, then the writer looper is quit and both threads
        // are interrupted.
        onDisconnect();
        this.mWriterThread.quit();
        this.mWriterThread.interrupt();
        this.mWriterThread = null;
        this.mWriterHandler = null;
        this.mReaderThread.interrupt();
        this.mReaderThread = null;
        DeviceConnectionState previousState = this.mState;
        this.mState = DeviceConnectionState.NOT_CONNECTED;
        if (this.mListener != null) {
            // A connection that never reached onConnection is reported as a failure; the reason is
            // used only for an established connection.
            if (previousState == DeviceConnectionState.CONNECTING) {
                this.mListener.onConnectionToDeviceFailed();
            } else {
                this.mListener.onDisconnectedFromDevice(reason);
            }
            this.mListener = null;
        }
        this.mContext = null;
    }

    public PacketHandler getPacketHandler() {
        return this.mPacketHandler;
    }

    public RtpHandler getRtpHandler() {
        return this.mRtpHandler;
    }

    public int getProtocolNumber() {
        return this.mProtocolNumber;
    }

    public void sendJsonMessage(String msg) {
        // The field is copied to a local so the null check and the send use the same handler even
        // if disconnect clears the field meanwhile. While not connected, messages are dropped
        // silently. The other send methods follow the same pattern.
        EndpointWriterHandler endpointWriterHandler = this.mWriterHandler;
        if (endpointWriterHandler != null) {
            endpointWriterHandler.sendMessage(endpointWriterHandler.obtainMessage(3, msg));
        }
    }

    public void sendWifiMessage(String msg) {
        EndpointWriterHandler endpointWriterHandler = this.mWriterHandler;
        if (endpointWriterHandler != null) {
            endpointWriterHandler.sendMessage(endpointWriterHandler.obtainMessage(4, msg));
        }
    }

    public void sendFilePacket(byte[] buffer, int offset, int length, EnumSet<FilePacketFlags> flags) {
        EndpointWriterHandler endpointWriterHandler = this.mWriterHandler;
        if (endpointWriterHandler != null) {
            // The caller's buffer is stored, not copied, until the writer thread processes the
            // message.
            EndpointWriterHandler.FilePacketData data = new EndpointWriterHandler.FilePacketData();
            data.buffer = buffer;
            data.offset = offset;
            data.length = length;
            data.flags = flags;
            endpointWriterHandler.sendMessage(endpointWriterHandler.obtainMessage(5, data));
        }
    }

    public void sendPicturePacket(byte[] picture, int width, int height) {
        EndpointWriterHandler endpointWriterHandler = this.mWriterHandler;
        if (endpointWriterHandler != null) {
            endpointWriterHandler.sendMessage(endpointWriterHandler.obtainMessage(6, PicturePacket.create(picture, width, height)));
        }
    }

    public void sendFramePacket(byte[] frame, int width, int height) {
        EndpointWriterHandler endpointWriterHandler = this.mWriterHandler;
        if (endpointWriterHandler != null) {
            endpointWriterHandler.sendMessage(endpointWriterHandler.obtainMessage(7, FramePacket.create(frame, width, height)));
        }
    }

    /**
     * The value is boxed and passed with message code 1.
     */
    public void pauseWriteQueue(int millis) {
        EndpointWriterHandler endpointWriterHandler = this.mWriterHandler;
        if (endpointWriterHandler != null) {
            endpointWriterHandler.sendMessage(endpointWriterHandler.obtainMessage(1, Integer.valueOf(millis)));
        }
    }

    // Disconnects on the UI thread with the reason derived from the error code.
    public void handleConnectionClose(final int errorCode) {
        // The disconnect runs on the UI thread, so the Listener callbacks it triggers also run
        // there.
        AsyncKt.runOnUiThread(() -> {
            CommunicationEndpoint.this.disconnect(DeviceDisconnectionReason.Companion.fromErrorCode(errorCode));
            return Unit.INSTANCE;
        });
    }

    /**
     * Package code can start the reader directly. This throws if called while mReaderThread is
     * null, that is, before connect or after disconnect.
     */
    void startDataReading() {
        this.mReaderThread.startReading();
    }

    long getTotalNumReadBytes() {
        EndpointReaderThread endpointReaderThread = this.mReaderThread;
        if (endpointReaderThread == null) {
            // Returns zero while no reader thread exists.
            return 0L;
        }
        return endpointReaderThread.getTotalNumReadBytes();
    }

    boolean isConnected() {
        return this.mState == DeviceConnectionState.CONNECTED;
    }

    boolean isConnecting() {
        return this.mState == DeviceConnectionState.CONNECTING;
    }

    protected Context getContext() {
        return this.mContext;
    }

    protected void onConnection() {
        // Subclasses must call this exactly once per connect, while still CONNECTING.
        if (this.mState != DeviceConnectionState.CONNECTING) {
            throw new RuntimeException("onConnection while not connecting");
        }
        this.mState = DeviceConnectionState.CONNECTED;
        // The state becomes CONNECTED before the threads start, so packet callbacks that reach the
        // UI thread after this point pass their isConnected check.
        this.mReaderThread.startReading();
        this.mWriterHandler.startWriting();
        Listener listener = this.mListener;
        if (listener != null) {
            listener.onConnectedToDevice();
        }
    }

    private class EndpointPacketHandler extends PacketHandler {
        private CommunicationEndpoint outer() {
            return CommunicationEndpoint.this;
        }

        @Override
        public void onFilePacket(final FilePacket packet) {
            AppLog.tag(CommunicationEndpoint.this.getLogTag()).d("File packet size: %d", packet.getPayloadSize());
            // The state is checked again on the UI thread, so packets that arrive just before a
            // disconnect are dropped instead of posted.
            AsyncKt.runOnUiThread(() -> {
                if (EndpointPacketHandler.this.outer().isConnected()) {
                    EventBus.getDefault().post(new FilePacketEvent(packet));
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onFramePacket(final FramePacket packet) {
            AsyncKt.runOnUiThread(() -> {
                if (EndpointPacketHandler.this.outer().isConnected()) {
                    EventBus.getDefault().post(new FramePacketEvent(packet));
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onJsonPacket(final JsonPacket packet) {
            // The string is read once, used for the log, and the whole packet is then posted in
            // the event.
            final String msg = packet.getString();
            AppLog.tag(CommunicationEndpoint.this.getLogTag()).d("Receive %d bytes: %s", msg.length(), msg);
            AsyncKt.runOnUiThread(() -> {
                if (EndpointPacketHandler.this.outer().isConnected()) {
                    EventBus.getDefault().post(new JsonPacketEvent(packet));
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onPicturePacket(final PicturePacket packet) {
            AppLog.tag(CommunicationEndpoint.this.getLogTag()).d("Quickview width: %d height: %d", packet.getWidth(), packet.getHeight());
            AsyncKt.runOnUiThread(() -> {
                if (EndpointPacketHandler.this.outer().isConnected()) {
                    EventBus.getDefault().post(new PicturePacketEvent(packet));
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onPingPacket(PingPacket packet) {
            EndpointWriterHandler endpointWriterHandler = CommunicationEndpoint.this.mWriterHandler;
            // A reply with message code 2 is queued only while the writer is not paused.
            if (endpointWriterHandler != null && !endpointWriterHandler.isPaused()) {
                endpointWriterHandler.sendMessage(endpointWriterHandler.obtainMessage(2));
            }
            // The protocol number is updated at once on the calling thread, ahead of the UI-thread
            // hook.
            CommunicationEndpoint.this.mProtocolNumber = packet.getProtocolNumber();
            AsyncKt.runOnUiThread(() -> {
                // Unlike the data packets, pings also reach the subclass hook during CONNECTING,
                // before onConnection has run.
                if (EndpointPacketHandler.this.outer().isConnecting() || EndpointPacketHandler.this.outer().isConnected()) {
                    EndpointPacketHandler.this.outer().onPingPacket();
                }
                return Unit.INSTANCE;
            });
        }

        /**
         * Pong and debug packets are accepted and ignored.
         */
        @Override
        public void onPongPacket(PongPacket pongPacket) {
        }

        @Override
        public void onDebugPacket(DebugPacket packet) {
        }

        @Override
        public void onWifiPacket(final WifiPacket packet) {
            final String msg = packet.getString();
            AppLog.tag(CommunicationEndpoint.this.getLogTag()).d("Receive %d bytes: %s", msg.length(), msg);
            AsyncKt.runOnUiThread(() -> {
                // Like pings, Wi-Fi messages reach the subclass hook both while connecting and
                // while connected.
                if (EndpointPacketHandler.this.outer().isConnecting() || EndpointPacketHandler.this.outer().isConnected()) {
                    EndpointPacketHandler.this.outer().onWifiPacket(msg);
                }
                return Unit.INSTANCE;
            });
        }
    }

    private class EndpointRtpHandler extends RtpHandler {
        private CommunicationEndpoint outer() {
            return CommunicationEndpoint.this;
        }

        @Override
        public void onRtpFrame(final RtpFrame frame) {
            AsyncKt.runOnUiThread(() -> {
                // RTP frames are posted only once the connection is established.
                if (EndpointRtpHandler.this.outer().isConnected()) {
                    EventBus.getDefault().post(new RtpFrameEvent(frame));
                }
                return Unit.INSTANCE;
            });
        }

        @Override
        public void onRtpFeedback(int outOfSequence, int framesDropped) {
            final RtpFeedbackDatagram datagram = RtpFeedbackDatagram.create(outOfSequence, framesDropped);
            // Each feedback report writes its datagram on a new thread, so the caller does not
            // wait for the write. With the default writeRtpDatagram, that thread ends with a
            // RuntimeException.
            new Thread() {
                @Override
                public void run() {
                    CommunicationEndpoint.this.writeRtpDatagram(new DatagramPacket(datagram.getData(), 0, datagram.getSize()));
                }
            }.start();
        }
    }
}
