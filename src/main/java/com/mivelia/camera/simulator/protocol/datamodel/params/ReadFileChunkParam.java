package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * size is an int but position is a long; both are in megabytes.
 */
public class ReadFileChunkParam {
    // Handle file for which we want to get a chunk
    public int handle;
    // In MB
    public int size;
    // In MB
    public long position;
}
