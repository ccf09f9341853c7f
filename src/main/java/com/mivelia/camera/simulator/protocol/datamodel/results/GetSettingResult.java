package com.mivelia.camera.simulator.protocol.datamodel.results;

/**
 * Check param for null before use; unknown keys produce no value.
 */
public class GetSettingResult {
    // The type requested in the parameter
    public String type;
    // The value of the setting. Note that a GET request on an inexistant key or a RAM of a different folder (not the current one) will return a nil result.
    public String param;
}
