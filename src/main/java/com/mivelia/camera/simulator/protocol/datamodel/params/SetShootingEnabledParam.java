package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * The flag is a string, so pass "true" or "false" literally, not a boolean.
 */
public class SetShootingEnabledParam {
    // Is the shooting enabled? pass "true" or "false"
    public String param;
}
