/*
 * Orientation value held by CameraStatus, with UNKNOWN as the first constant.
 */
package com.mivelia.infrastructure.generated.request;

public enum CameraOrientation {
    UNKNOWN,
    LANDSCAPE,
    LANDSCAPE_INVERSE;
}
