package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * param is text such as "1.5"; type defaults to "jump", a direct move.
 */
public class SetDigitalZoomParam {
    /*Type can be "jump", to move directly to the zoom value, "start_move", to start a sequence of move to the required zoom,
    "stop_move", to stop a sequence of move.*/
    public String type = "jump";
    // The zoom value to set.
    public String param; // a string encoding a float.
}
