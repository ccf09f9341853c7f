package com.mivelia.camera.simulator.protocol.datamodel.results;

import com.google.gson.JsonArray;

/**
 * param mirrors the captureParam.json data and holds RAM settings only.
 */
public class GetAllSettingsResult {
    /*paramThe array of all current RAM settings, using the same format as the captureParam.json file data. if the folder is not the current capture one, an error is raised.*/
    public JsonArray param;
}
