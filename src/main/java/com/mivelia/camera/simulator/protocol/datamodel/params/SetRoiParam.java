package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * Unlike FocusDoneMethod.region, this uses right and bottom, not width and height.
 */
public class SetRoiParam {
    // "Array of {Left, Top, Right, bottom} in pixels
    public String param;
}
