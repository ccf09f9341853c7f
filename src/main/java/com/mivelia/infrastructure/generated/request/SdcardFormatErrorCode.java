package com.mivelia.infrastructure.generated.request;

/**
 * List of error codes returned by sdcard format.
 */
public final class SdcardFormatErrorCode {
    /**
     * No SD card detected.
     */
    public final static int NO_CARD = -201;
    /**
     * Input/Output sdcard error.
     */
    public final static int CARD_IO_ERROR = -202;
    /**
     * A photo is still being stored.
     */
    public final static int STILL_STORING_PHOTO = -203;
    /**
     * The class holds only constants, so this always returns "SdcardFormatErrorCode{}". Codes run
     * from -201 to -203, apart from the -101..-104 firmware codes.
     */
    @Override
    public String toString() {
        return "SdcardFormatErrorCode{" +
            "" +
        "}";
    }
}
