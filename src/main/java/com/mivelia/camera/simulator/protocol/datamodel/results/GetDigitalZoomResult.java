package com.mivelia.camera.simulator.protocol.datamodel.results;

/**
 * param holds a number as text, for example "2.0"; parse it before use.
 */
public class GetDigitalZoomResult {
    // The zoom value or move direction
    public String param; // a string encoding a float
}
