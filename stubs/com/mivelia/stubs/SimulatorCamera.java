package com.mivelia.stubs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivelia.camera.simulator.SimulatorService;
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.utils.ServiceConnector;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import kotlin.Unit;

/**
 * Stand-in (stubs/): the camera side of a link to a camera that is not here (USB, relay server,
 * Wi-Fi). The camera is the project's own simulator: this class moves the link's bytes to and
 * from SimulatorService, which computes every answer from the app's requests. One is made when a
 * link opens; it binds SimulatorService from the given context (on the main thread, as a service
 * is bound) and {@link #close} unbinds it when the link closes.
 * <ul>
 * <li>In: {@link #write} hands the bytes that the app sent over the link to
 * {@code SimulatorService.writeData}.</li>
 * <li>Out: either pull them with {@link #read} ({@code SimulatorService.readData}, as a bulk read
 * does), or let {@link #pump} start a thread that reads them and hands each chunk to a
 * {@link Link} until the link or the camera closes.</li>
 * </ul>
 * Both block until the simulator is bound; once closed they return
 * {@code DeviceDisconnectionReason.UNKNOWN}'s error code, as the simulator does when it goes away.
 */
public class SimulatorCamera {

    /** Where {@link #pump} sends the camera's bytes. */
    public interface Link {
        void send(byte[] data, int offset, int length) throws IOException;

        /** The camera went away (the simulator's read failed, as when it restarts). */
        void cameraClosed();
    }

    private final ServiceConnector<SimulatorService> mConnector = new ServiceConnector<>(SimulatorService.class);
    private final CountDownLatch mBound = new CountDownLatch(1);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile SimulatorService mService;
    private volatile boolean mClosed;
    private Thread mPump;

    public SimulatorCamera(Context context) {
        mMainHandler.post(() -> mConnector.bind(context, null, true, service -> {
            mService = service;
            mBound.countDown();
            return Unit.INSTANCE;
        }));
    }

    /** Bytes from the link into the camera; returns the count taken or a negative error code. */
    public int write(byte[] data, int offset, int length) {
        SimulatorService service = service();
        return service != null ? service.writeData(data, offset, length) : DeviceDisconnectionReason.UNKNOWN.getErrorCode();
    }

    /** Bytes from the camera, at most length; blocks until it has some. Negative: closed. */
    public int read(byte[] data, int offset, int length) {
        SimulatorService service = service();
        return service != null ? service.readData(data, offset, length) : DeviceDisconnectionReason.UNKNOWN.getErrorCode();
    }

    /** Starts a thread that sends everything the camera writes to the link, until closed. */
    public void pump(Link link, int bufferSize) {
        mPump = new Thread(() -> {
            byte[] buffer = new byte[bufferSize];
            try {
                while (!mClosed) {
                    int count = read(buffer, 0, buffer.length);
                    if (count < 0) {
                        if (!mClosed) {
                            link.cameraClosed();
                        }
                        return;
                    }
                    link.send(buffer, 0, count);
                }
            } catch (IOException e) {
                // The link is gone; its side closes this camera.
            }
        }, "SimulatorCameraPump");
        mPump.setDaemon(true);
        mPump.start();
    }

    /** The link closed: a blocked read or write returns and the simulator is unbound. */
    public void close() {
        mClosed = true;
        mBound.countDown();
        if (mPump != null) {
            mPump.interrupt();
        }
        mMainHandler.post(() -> mConnector.unbind(null));
    }

    private SimulatorService service() {
        try {
            mBound.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return mClosed ? null : mService;
    }
}
