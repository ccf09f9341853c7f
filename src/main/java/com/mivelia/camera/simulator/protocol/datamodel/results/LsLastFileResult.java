package com.mivelia.camera.simulator.protocol.datamodel.results;

import com.google.gson.JsonArray;

/**
 * Compare these flags as the strings "0" and "1", never as numbers.
 */
public class LsLastFileResult {
    /*
    Theses values are "0" or "1" of type String to match "listing" in LsResult. They indicates if the last picture has
    blurry parts due to motion and/or some over-exposed areas
    */
    public JsonArray listing;
}
