package com.mivelia.camera.simulator.protocol.datamodel.methods;

/**
 * param holds one of four orientation strings; nothing here checks the value.
 */
public class CameraOrientationChangedMethod {
    // Deprecated
    // "landscape" "portrait upright" "portrait upside down" "landscape upside down"
    public String param;
}
