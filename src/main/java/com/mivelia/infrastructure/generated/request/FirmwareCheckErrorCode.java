package com.mivelia.infrastructure.generated.request;

/**
 * List of error codes returned by check firmware update.
 */
public final class FirmwareCheckErrorCode {
    /**
     * Battery too low.
     */
    public final static int NOT_ENOUGH_BATTERY = -101;
    /**
     * Issue with sdcard.
     */
    public final static int SDCARD_ERROR = -102;
    /**
     * Sdcard removed.
     */
    public final static int SDCARD_REMOVED = -103;
    /**
     * Camera is too hot.
     */
    public final static int HIGH_TEMPERATURE = -104;
    /**
     * The class holds only static constants, so this always returns "FirmwareCheckErrorCode{}".
     * All codes are negative, from -101 to -104.
     */
    @Override
    public String toString() {
        return "FirmwareCheckErrorCode{" +
            "" +
        "}";
    }
}
