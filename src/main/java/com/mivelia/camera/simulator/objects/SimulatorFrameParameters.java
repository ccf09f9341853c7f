/*
 * Keeps the simulated per-frame capture values as strings under a fixed key set filled at
 * construction. Reading or writing any other key throws IllegalArgumentException, so callers can
 * never add keys.
 */
package com.mivelia.camera.simulator.objects;

import java.util.HashMap;

public class SimulatorFrameParameters {

    private final HashMap<String, String> mFrameParameters = new HashMap<>();

    public SimulatorFrameParameters() {
        resetDefaultFrameParameters();
    }

    public String getFrameParameter(String frameParameter) {
        // containsKey is used rather than a null result from get, because setFrameParameter may
        // store null under a valid key and that key must still be readable.
        if (!mFrameParameters.containsKey(frameParameter)) {
            throw new IllegalArgumentException("Invalid frame parameter: " + frameParameter);
        }

        return mFrameParameters.get(frameParameter);
    }

    public void setFrameParameter(String frameParameter, String value) {
        if (!mFrameParameters.containsKey(frameParameter)) {
            throw new IllegalArgumentException("Invalid frame parameter: " + frameParameter);
        }

        mFrameParameters.put(frameParameter, value);
    }

    /**
     * Defines the complete key set: a parameter missing here can never be read or written later.
     */
    private void resetDefaultFrameParameters() {
        mFrameParameters.put("aperture", "2");
        mFrameParameters.put("ev_bias", "+0");
        mFrameParameters.put("exposure_time", "1/50");
        mFrameParameters.put("iso", "200");

        mFrameParameters.put("FocusDistance", "500");
        mFrameParameters.put("IsMotion", "0");
        mFrameParameters.put("IsFlicker", "0");

        // Region of interest as {left, top, right, bottom} in pixels of the picture (none: all 0).
        mFrameParameters.put("roi", "[0, 0, 0, 0]");
        mFrameParameters.put("digital_zoom", "1.0");
    }
}
