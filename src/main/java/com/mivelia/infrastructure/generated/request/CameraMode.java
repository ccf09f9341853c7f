/*
 * Two camera modes; CameraRequestFactory sends VIEW as "photo" and ALBUM as "cli".
 */
package com.mivelia.infrastructure.generated.request;

public enum CameraMode {
    VIEW,
    ALBUM;
}
