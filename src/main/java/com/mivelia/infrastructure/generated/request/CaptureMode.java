/*
 * Enumerates capture modes as constants, declared with AUTO first and VIDEO_MANUAL last.
 */
package com.mivelia.infrastructure.generated.request;

public enum CaptureMode {
    AUTO,
    SPORT,
    PORTRAIT,
    LANDSCAPE,
    NIGHT,
    PROGRAM,
    APERTURE,
    SPEED,
    MANUAL,
    VIDEO_AUTO,
    SLOW_MOTION,
    VIDEO_MANUAL;
}
