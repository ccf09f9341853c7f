package com.mivelia.infrastructure.generated.request;

/**
 * Shared by still and video focus settings. MANUAL goes with
 * createManualFocusInverseDistanceSetRequest.
 */
public enum FocusMode {
    /**
     * Single-time auto-focus.
     */
    SINGLE,
    /**
     * Continuous auto-focus.
     */
    CONTINUOUS,
    /**
     * Auto-focus on demand.
     */
    ON_DEMAND,
    /**
     * Manual-focus using the "manual_focus_inverse" value.
     */
    MANUAL,
    /**
     * Focus at the hyperfocal distance.
     */
    HYPERFOCAL;
}
