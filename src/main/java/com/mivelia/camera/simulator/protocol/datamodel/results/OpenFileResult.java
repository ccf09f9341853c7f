package com.mivelia.camera.simulator.protocol.datamodel.results;

/**
 * A size of zero may mean unknown rather than empty, and the size can grow during a transfer.
 */
public class OpenFileResult {
    /*size_availableThe size of the file available to be read. Assume zero if the size can't be determined. It can be different from the file size due to an ongoing transfer.*/
    public long size;
    /*handleThe handle can be used to read chunks in the file using the read_chunk method.*/
    public int handle;
}
