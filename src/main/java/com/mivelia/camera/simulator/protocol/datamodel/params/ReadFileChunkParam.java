package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * size is an int but position is a long; both are in bytes.
 */
public class ReadFileChunkParam {
    // Handle file for which we want to get a chunk
    public int handle;
    // In bytes
    public int size;
    // In bytes
    public long position;
}
