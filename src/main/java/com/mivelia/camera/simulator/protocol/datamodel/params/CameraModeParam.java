package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * param starts null; set it to "cli" or "photo" before sending.
 */
public class CameraModeParam {
    // Value: "cli" (camera presents a Command Line Interface) or "photo" (camera in photo mode)
    public String param;
}
