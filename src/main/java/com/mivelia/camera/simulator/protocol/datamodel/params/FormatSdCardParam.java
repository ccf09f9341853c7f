/*
 * Request payload whose param defaults to C, the same letter as PathUtils.driveLetter.
 */
package com.mivelia.camera.simulator.protocol.datamodel.params;

public class FormatSdCardParam {
    public String param = "C";
}
