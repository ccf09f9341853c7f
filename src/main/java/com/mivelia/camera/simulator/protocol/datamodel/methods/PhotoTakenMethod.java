package com.mivelia.camera.simulator.protocol.datamodel.methods;

public class PhotoTakenMethod {
    public String param; // filename
    /**
     * As an int, size cannot describe files of 2 GiB or more.
     */
    public int size; // in bytes
    public String time; // elapsed time in seconds
}
