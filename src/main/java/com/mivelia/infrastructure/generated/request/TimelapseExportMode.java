package com.mivelia.infrastructure.generated.request;

/**
 * Set with createTimelapseExportModeSetRequest; reported back through onTimelapseExportMode.
 */
public enum TimelapseExportMode {
    /**
     * Export photos in JPG format.
     */
    JPG,
    /**
     * Export as video.
     */
    VIDEO;
}
