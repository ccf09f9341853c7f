package com.mivelia.camera.simulator.protocol.datamodel.methods;

/**
 * param carries one of four fixed error strings as plain text.
 */
public class SdCardFormatFailureMethod {
    // Error: "Drive Not Present", "Drive Lock Failed", "Drive Protected" or "Failed"
    public String param;
}
