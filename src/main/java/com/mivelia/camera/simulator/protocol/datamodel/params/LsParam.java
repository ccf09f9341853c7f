package com.mivelia.camera.simulator.protocol.datamodel.params;

/**
 * Paths keep the "C:" drive prefix and doubled forward slashes, as in these examples.
 */
public class LsParam {
    // For directories: "/"
    // For capture settings: "C://capture//2017-08-10_09-33-24//captureParam.json"
    // For thumbnails: "C://GoPro//HERO3-Silver//100GOPRO//.dxo_thumbs//GOPR0070.thumb.jpg
    // For preview:  "C://GoPro//HERO3-Silver//100GOPRO//.dxo_thumbs//GOPR0070.preview.jpg
    // For files: "C://GoPro//HERO3-Silver//100GOPRO//GOPR0070.JPG"
    public String param;
}
