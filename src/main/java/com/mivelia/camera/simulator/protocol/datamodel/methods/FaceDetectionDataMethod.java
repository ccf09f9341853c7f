package com.mivelia.camera.simulator.protocol.datamodel.methods;

public class FaceDetectionDataMethod {
    /*"NUM": the number of face in the field of view.
    "DATA": array of detected faces array. Each array in "DATA" is the detected coordinates and sizes of each face: "DATA": [ [x, y, w,h], [x, y, w,h]... ]*/
    public int NUM;
    /**
     * Each inner array holds four ints, x, y, w, h; nothing here keeps NUM equal to DATA.length.
     */
    public int[][] DATA;
}
