package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * filename needs the drive prefix; the returned handle is then used for read_chunk.
 */
public class OpenFileParam {
    // Absolute path. For example "C://GoPro/Hero3-Silver/100GOPRO//GOPR0764.JPG"
	public String filename;
}
