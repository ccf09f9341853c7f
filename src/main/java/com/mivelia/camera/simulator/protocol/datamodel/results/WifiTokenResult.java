package com.mivelia.camera.simulator.protocol.datamodel.results;

public class WifiTokenResult {
    // The version of the protocol supported by the camera. At the moment the protocol is version #1.
    public int protocol_number = 1;
}
