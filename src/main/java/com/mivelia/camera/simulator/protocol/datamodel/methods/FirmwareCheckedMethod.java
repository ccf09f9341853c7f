package com.mivelia.camera.simulator.protocol.datamodel.methods;

/**
 * param carries one status word as plain text and is not validated here.
 */
public class FirmwareCheckedMethod {
    // status, None, updatedRequired, or failed
    public String param;
}
