package com.mivelia.camera.simulator.protocol.datamodel.methods;

/**
 * Success needs both a complete transfer and matching MD5 sums.
 */
public class PutFileCompleteMethod {
    // status: 0 if the file transfert has been completed and MD5 sum are similar, -1 if the transfert failed.
    public int param;
}
