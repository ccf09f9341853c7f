package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * param is always text, so numeric settings must be sent as strings.
 */
public class SetSettingParam {
    public String type; // "NVRAM" or "RAM"
    // Any value
    public String param;
}
