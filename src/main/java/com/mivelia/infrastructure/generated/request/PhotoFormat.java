package com.mivelia.infrastructure.generated.request;

/**
 * Chosen with createPhotoFormatSetRequest and reported back through onPhotoFormat.
 */
public enum PhotoFormat {
    /**
     * Camera's internal software processing.
     */
    JPG,
    /**
     * Raw format.
     */
    RAW,
    SUPER_RAW;
}
