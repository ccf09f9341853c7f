/*
 * Names a file in param with long offset and fetch_size fields, both zero until set.
 */
package com.mivelia.camera.simulator.protocol.datamodel.params;

public class GetFileParam {
    public String param;
    public long offset;
    public long fetch_size;
}
