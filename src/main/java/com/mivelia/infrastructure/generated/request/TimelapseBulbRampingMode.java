package com.mivelia.infrastructure.generated.request;

/**
 * Set with createTimelapseBulbRampingModeSetRequest; reported back through
 * onTimelapseBulbRampingMode.
 */
public enum TimelapseBulbRampingMode {
    /**
     * Enables automatic bulb ramping.
     */
    AUTO,
    /**
     * Disables automatic bulb ramping.
     */
    NONE;
}
