package com.mivelia.infrastructure.generated.request;

/** Current status of a timelapse. */
public final class TimelapseStatus {
    
    /**
     * Every field is final and set only in the constructor, so an instance never changes and its
     * hash stays stable while it is stored in a HashSet or used as a HashMap key.
     */
    final int remainingBatteryTime;

    final int timelapseBatteryDuration;

    final int timelapseStorageSize;

    final int usedStoragePercentageAfterTimelapse;

    final int exportedVideoDuration;

    final boolean notEnoughBatteryWarning;

    final boolean notEnoughStorageWarning;

    final boolean intervalTooShortWarning;

    final boolean sdcardTooSlowWarning;

    /**
     * Values are stored exactly as passed, with no range checks. A percentage outside 0 to 100, or
     * a negative duration or size, is kept unchanged.
     */
    public TimelapseStatus(
            int remainingBatteryTime, int timelapseBatteryDuration,
            int timelapseStorageSize, int usedStoragePercentageAfterTimelapse,
            int exportedVideoDuration, boolean notEnoughBatteryWarning,
            boolean notEnoughStorageWarning, boolean intervalTooShortWarning,
            boolean sdcardTooSlowWarning) {
        this.remainingBatteryTime = remainingBatteryTime;

        this.timelapseBatteryDuration = timelapseBatteryDuration;

        this.timelapseStorageSize = timelapseStorageSize;

        this.usedStoragePercentageAfterTimelapse = usedStoragePercentageAfterTimelapse;

        this.exportedVideoDuration = exportedVideoDuration;

        this.notEnoughBatteryWarning = notEnoughBatteryWarning;

        this.notEnoughStorageWarning = notEnoughStorageWarning;

        this.intervalTooShortWarning = intervalTooShortWarning;

        this.sdcardTooSlowWarning = sdcardTooSlowWarning;

    }

    /** Remaining duration of battery (in seconds). */
    public int getRemainingBatteryTime() {
        return remainingBatteryTime;
    }

    /**
     * Estimated battery time needed to complete the timelapse using 0 as interval between frames (in
     * seconds).
     */
    public int getTimelapseBatteryDuration() {
        return timelapseBatteryDuration;
    }

    /**
     * Estimated storage size needed for the complete timelapse with given parameters using 0 as
     * interval between frames (in Mb).
     */
    public int getTimelapseStorageSize() {
        return timelapseStorageSize;
    }

    /**
     * Estimated percentage of remaining storage space after the complete timelapse using 0 as interval
     * between frames (percentage between 0 and 100).
     */
    public int getUsedStoragePercentageAfterTimelapse() {
        return usedStoragePercentageAfterTimelapse;
    }

    /** Estimated exportable video duration of the timelapse (in seconds). */
    public int getExportedVideoDuration() {
        return exportedVideoDuration;
    }

    /** Returns true when not enough battery is available to complete the recording. */
    public boolean getNotEnoughBatteryWarning() {
        return notEnoughBatteryWarning;
    }

    /** Returns true when not enough storage is available to complete the recording. */
    public boolean getNotEnoughStorageWarning() {
        return notEnoughStorageWarning;
    }

    /** Returns true when the capture interval is too short or equal to 0. */
    public boolean getIntervalTooShortWarning() {
        return intervalTooShortWarning;
    }

    /**
     * Returns true when the sdcard is too slow for the requested resolution, framerate and/or zoom
     * quality.
     */
    public boolean getSdcardTooSlowWarning() {
        return sdcardTooSlowWarning;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also covers null, so equals(null) returns false. Because the class
        // is final, it cannot match a subclass, which keeps equals symmetric.
        if (!(o instanceof TimelapseStatus)) {
            return false;
        }
        TimelapseStatus other = (TimelapseStatus) o;
        return  this.remainingBatteryTime == other.remainingBatteryTime &&
                this.timelapseBatteryDuration == other.timelapseBatteryDuration &&
                this.timelapseStorageSize == other.timelapseStorageSize &&
                this.usedStoragePercentageAfterTimelapse == other.usedStoragePercentageAfterTimelapse &&
                this.exportedVideoDuration == other.exportedVideoDuration &&
                this.notEnoughBatteryWarning == other.notEnoughBatteryWarning &&
                this.notEnoughStorageWarning == other.notEnoughStorageWarning &&
                this.intervalTooShortWarning == other.intervalTooShortWarning &&
                this.sdcardTooSlowWarning == other.sdcardTooSlowWarning;
    }

    @Override
    public int hashCode() {
        // Each field is folded in as h * 31 + value, starting from 17, so the order of these lines
        // affects the result. Booleans count as 1 or 0, and int overflow simply wraps around.
        int h = 17;
        // Any field added to equals must also be added here. Otherwise two equal statuses could
        // produce different hashes.
        h = h * 31 + this.remainingBatteryTime;
        h = h * 31 + this.timelapseBatteryDuration;
        h = h * 31 + this.timelapseStorageSize;
        h = h * 31 + this.usedStoragePercentageAfterTimelapse;
        h = h * 31 + this.exportedVideoDuration;
        h = h * 31 + (this.notEnoughBatteryWarning ? 1 : 0);
        h = h * 31 + (this.notEnoughStorageWarning ? 1 : 0);
        h = h * 31 + (this.intervalTooShortWarning ? 1 : 0);
        h = h * 31 + (this.sdcardTooSlowWarning ? 1 : 0);
        return h;
    }

    @Override
    public String toString() {
        return "TimelapseStatus{" +
                "remainingBatteryTime=" + this.remainingBatteryTime + "," +
                "timelapseBatteryDuration=" + this.timelapseBatteryDuration + "," +
                "timelapseStorageSize=" + this.timelapseStorageSize + "," +
                "usedStoragePercentageAfterTimelapse=" + this.usedStoragePercentageAfterTimelapse + "," +
                "exportedVideoDuration=" + this.exportedVideoDuration + "," +
                "notEnoughBatteryWarning=" + this.notEnoughBatteryWarning + "," +
                "notEnoughStorageWarning=" + this.notEnoughStorageWarning + "," +
                "intervalTooShortWarning=" + this.intervalTooShortWarning + "," +
                "sdcardTooSlowWarning=" + this.sdcardTooSlowWarning +
        "}";
    }

}
