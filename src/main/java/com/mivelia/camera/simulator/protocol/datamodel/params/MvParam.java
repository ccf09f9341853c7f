package com.mivelia.camera.simulator.protocol.datamodel.params;

public class MvParam {
    // Move file named "param" to filename "file" [ok]
    // For example, "C://AVI.info" "C://MPEG.info"
    public String param;
    /**
     * file is the destination; swapping it with param reverses the move.
     */
    public String file;
}
