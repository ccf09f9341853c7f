package com.mivelia.infrastructure.generated.request;

/**
 * Ordered from OFF up to STRONG; set and read through setting requests.
 */
public enum LightingIntensity {
    /**
     * Lighting off.
     */
    OFF,
    /**
     * Slight lighting.
     */
    SLIGHT,
    /**
     * Medium lighting.
     */
    MEDIUM,
    /**
     * Strong lighting.
     */
    STRONG;
}
