package com.mivelia.infrastructure.generated.request;

/**
 * Sent by createMeteringSetRequest and reported back through onMetering.
 */
public enum Metering {
    /**
     * Spot.
     */
    SPOT,
    /**
     * Multi zones.
     */
    MULTI,
    /**
     * Centered.
     */
    CENTER;
}
