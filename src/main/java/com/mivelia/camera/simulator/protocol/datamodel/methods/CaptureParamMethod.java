package com.mivelia.camera.simulator.protocol.datamodel.methods;

/**
 * All values are strings even when numeric; for example, ev_bias "-7" stands for -0.7 EV.
 */
public class CaptureParamMethod {
    // In MICROSECONDS
    public String exposure_time;
    // In DEG
    public String FocusDistance;
    // Aperture value
    public String aperture;
    // ISO SPEED
    public String iso;
    // In EV * 10
    public String ev_bias;
    /*Set to 1 if the last picture had blurry parts due to motion,
    -1 if more than 10 images had some motion, and 0 if it had no motion at all.*/
    public String IsMotion;
    /*IsFlicker, 1 if the picture show possibly flickering*/
    public String IsFlicker;
}
