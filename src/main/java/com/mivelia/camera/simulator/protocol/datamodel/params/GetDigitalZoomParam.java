/*
 * Request payload whose type defaults to current unless a caller overrides it.
 */
package com.mivelia.camera.simulator.protocol.datamodel.params;

public class GetDigitalZoomParam {
    public String type = "current";
}
