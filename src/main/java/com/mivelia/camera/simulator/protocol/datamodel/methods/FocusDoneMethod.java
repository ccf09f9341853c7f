package com.mivelia.camera.simulator.protocol.datamodel.methods;

/**
 * region gives a size, not an edge: an ROI from x 10 to 40 becomes left 10, width 30.
 */
public class FocusDoneMethod {
    // Insight: region[] = ROI.left, ROI.top, ROI.width (right - left), ROI.height (bottom - top)}
    public int[] region;
    public String result;
}
