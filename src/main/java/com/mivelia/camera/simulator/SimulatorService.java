/*
 * Runs a simulated camera as an Android service. On creation it installs a SimulatorProtocol as
 * the packet handler of an ApplicationEndpoint, with this service as the protocol's listener, then
 * connects the endpoint and marks the protocol connected; onDestroy undoes these steps in reverse
 * order. Bound clients receive the service object itself through the binder and move raw bytes
 * with readData and writeData, which delegate to the endpoint. Files the protocol reports as
 * received are rebroadcast locally as an intent. The status, settings, frame parameters and media
 * stores are single instances owned by the service and handed out by reference.
 */
package com.mivelia.camera.simulator;

import app.logging.AppLog;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.mivelia.camera.simulator.objects.SimulatorFrameParameters;
import com.mivelia.camera.simulator.objects.SimulatorMedias;
import com.mivelia.camera.simulator.objects.SimulatorSettings;
import com.mivelia.camera.simulator.objects.SimulatorStatus;
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.utils.ServiceConnector;

public class SimulatorService extends Service implements SimulatorProtocol.Listener {

    private final IBinder mBinder = new SimulatorBinder();
    private final ApplicationEndpoint mApplicationEndpoint = new ApplicationEndpoint();
    private final SimulatorProtocol mSimulatorProtocol = new SimulatorProtocol(this);
    private final SimulatorStatus mSimulatorStatus = new SimulatorStatus();
    private final SimulatorSettings mSimulatorSettings = new SimulatorSettings();
    private final SimulatorFrameParameters mSimulatorFrameParameters = new SimulatorFrameParameters();
    private final SimulatorMedias mSimulatorMedias = new SimulatorMedias();
    private final int[] mSimulatorAccelerometerData = new int[3];

    @Override
    public void onCreate() {
        AppLog.info("Creating %s", "SimulatorService");

        super.onCreate();

        // Listener and packet handler are wired before connect, so any packet handled once the
        // endpoint is connected already reaches the protocol and its callbacks reach this service.
        mSimulatorProtocol.setListener(this);
        mApplicationEndpoint.setPacketHandler(mSimulatorProtocol);
        mApplicationEndpoint.connect(this, null);
        mSimulatorProtocol.setConnected(true);
    }

    @Override
    public void onDestroy() {
        AppLog.info("Destroying %s", "SimulatorService");

        // The protocol is marked disconnected before the endpoint is closed, the reverse of the
        // order in onCreate.
        mSimulatorProtocol.setConnected(false);
        mApplicationEndpoint.disconnect(DeviceDisconnectionReason.MANUALLY_CLOSED);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onFileReceive(byte[] buffer, int length) {
        Intent lIntent = new Intent("EVENT_SIMULATOR_FILE_RECEIVE");

        lIntent.putExtra("EXTRA_BUFFER", buffer);
        lIntent.putExtra("EXTRA_LENGTH", length);

        // sendBroadcastSync runs the registered local receivers before returning, so buffer and
        // length are consumed within this callback.
        LocalBroadcastManager.getInstance(this).sendBroadcastSync(lIntent);
    }

    /**
     * Returns whatever count the endpoint's pollData reports; nothing is checked or adjusted here,
     * and the same holds for writeData with postData.
     */
    public int readData(byte[] dst, int offset, int length) {
        return mApplicationEndpoint.pollData(dst, offset, length);
    }

    public int writeData(byte[] src, int offset, int length) {
        return mApplicationEndpoint.postData(src, offset, length);
    }

    /** The token that the camera's Wi-Fi was started with, null while it is off. */
    public String getWifiToken() {
        return mSimulatorProtocol.getWifiToken();
    }

    public void setCommunicationLatency(int latency) {
        mSimulatorProtocol.setCommunicationLatency(latency);
    }

    ApplicationEndpoint getApplicationEndpoint() {
        return mApplicationEndpoint;
    }

    SimulatorStatus getSimulatorStatus() {
        return mSimulatorStatus;
    }

    public SimulatorSettings getSimulatorSettings() {
        return mSimulatorSettings;
    }

    public SimulatorFrameParameters getSimulatorFrameParameters() {
        return mSimulatorFrameParameters;
    }

    public SimulatorMedias getSimulatorMedias() {
        return mSimulatorMedias;
    }

    /**
     * Hands out the enclosing service instance itself, so a ServiceConnector client calls its
     * methods directly.
     */
    private class SimulatorBinder extends Binder implements ServiceConnector.Binder<SimulatorService> {

        @Override
        public SimulatorService getService() {
            return SimulatorService.this;
        }
    }
}
