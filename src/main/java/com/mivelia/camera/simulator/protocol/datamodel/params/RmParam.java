package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * param must be an absolute path with the drive prefix; it starts null.
 */
public class RmParam {
    /*"Param": Absolute path of the file to remove. For example  "C://GoPro/Hero3-Silver/100GOPRO//GOPR0764.JPG" */
    public String param;
}
