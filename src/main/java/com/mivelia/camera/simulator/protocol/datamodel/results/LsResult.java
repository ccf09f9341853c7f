package com.mivelia.camera.simulator.protocol.datamodel.results;

import com.google.gson.JsonArray;

/**
 * Entries are absolute paths, so they need no joining with the listed directory.
 */
public class LsResult {
    /*paramAn array containing the listed directory content.
    The absolute paths of files and directories in any directory.
    The .dxo_thumbs directory is shown for each directory.*/
    public JsonArray listing;
}
