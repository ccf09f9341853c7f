package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * md5sum defaults to "0". Each sum covers bytes 0 to offset+size, so offset 1000 with size 500
 * hashes the first 1500 bytes.
 */
public class PutFileParam {
    // Absolute path where to save the file. For example: "C://Hero3-Silver/100GOPRO/GOPR0064.JPG"
    public String param;
    // Offset of the chunk in the file
    public long offset;
    // Size of the chunk
    public long size;
    /*MD5 sum of a file. If the offset is not 0, then the MD5 sum is given from the
    beginning of the file to the offset+chunk size. For example, for the first chunk
    of a file: "MD5sum" : md5("file.JPG"), "offset" : 0, "size" : chunk.size().
    For the second chunk: "MD5sum" : md5("file.JPG" until offset + size), "offset" : offset, "size" : chunk.size()*/
    public String md5sum = "0";
}
