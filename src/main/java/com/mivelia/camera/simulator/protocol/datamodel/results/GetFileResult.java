package com.mivelia.camera.simulator.protocol.datamodel.results;

/**
 * size is long, so files of 2 GiB or more fit, unlike PhotoTakenMethod.size.
 */
public class GetFileResult {
    // The size of file in bytes.
    public long size;
}
