/*
 * Forwards reads and writes to a SimulatorService bound through a ServiceConnector, binding when
 * the endpoint connects and unbinding when it disconnects. The endpoint reports itself connected
 * only inside the bind callback, after the service has been given the configured latency. While
 * getService returns null, reads and writes return the UNKNOWN disconnection code.
 */
package com.mivelia.camera.simulator;

import com.mivelia.infrastructure.communication.DeviceDisconnectionReason;
import com.mivelia.infrastructure.communication.endpoints.CommunicationEndpoint;
import com.mivelia.infrastructure.utils.ServiceConnector;

import kotlin.Unit;

public class SimulatorEndpoint extends CommunicationEndpoint {
    private final int mCommunicationLatency;
    private final ServiceConnector<SimulatorService> mSimulatorServiceConnector = new ServiceConnector<>(SimulatorService.class);

    public SimulatorEndpoint(int communicationLatency) {
        mCommunicationLatency = communicationLatency;
    }

    public SimulatorEndpoint() {
        // Default latency of 10, handed to the service on each bind.
        this(10);
    }

    @Override
    public int readData(byte[] bytes, int offset, int length) {
        SimulatorService service = mSimulatorServiceConnector.getService();
        // A null service gives the UNKNOWN error code instead of a call on null.
        return service != null ? service.readData(bytes, offset, length)
                : DeviceDisconnectionReason.UNKNOWN.getErrorCode();
    }

    @Override
    public int writeData(byte[] bytes, int offset, int length) {
        SimulatorService service = mSimulatorServiceConnector.getService();
        return service != null ? service.writeData(bytes, offset, length)
                : DeviceDisconnectionReason.UNKNOWN.getErrorCode();
    }

    @Override
    protected String getLogTag() {
        return "SimulatorEndpoint";
    }

    @Override
    protected void onConnect() {
        // The callback runs once the service is bound; the latency is set before onConnection, so
        // it is in place before the endpoint is reported connected.
        mSimulatorServiceConnector.bind(getContext(), null, true, simulatorService -> {
            simulatorService.setCommunicationLatency(mCommunicationLatency);
            onConnection();
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onDisconnect() {
        // Releases the binding made in onConnect.
        mSimulatorServiceConnector.unbind();
    }

    public SimulatorService getSimulatorService() {
        // Can be null, as the null checks in readData and writeData allow.
        return mSimulatorServiceConnector.getService();
    }
}
