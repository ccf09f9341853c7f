package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * A single string may carry many sentences; none are parsed here.
 */
public class SetGpsDataParam {
    // NMEA sentences, separated by "\n"
    public String param;
}
