package com.mivelia.infrastructure.generated.request;

/**
 * Set with createStillDriveModeSetRequest; reported back through onStillDriveMode.
 */
public enum StillDriveMode {
    /**
     * Regular "single-shot" drive mode.
     */
    SINGLE,
    /**
     * Time-lapse drive mode.
     */
    TIMELAPSE;
}
