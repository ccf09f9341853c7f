package com.mivelia.camera.simulator.protocol.datamodel.methods;

/**
 * param tells a full press from a half press as a string, not a flag.
 */
public class ShutterReleasedMethod {
    // Info: "FullPressed" or "HalfPressed"
    public String param;
}
