package com.mivelia.infrastructure.generated.request;

/**
 * List of values for photo quality.
 */
public final class PhotoQuality {
    /**
     * Maximum photo quality.
     */
    public final static int FINE = 100;
    /**
     * Normal photo quality.
     */
    public final static int NORMAL = 95;
    /**
     * Lower photo quality to save space on the sdcard.
     */
    public final static int BASIC = 70;
    /**
     * The class holds only int constants (100, 95, 70), so this always returns "PhotoQuality{}".
     */
    @Override
    public String toString() {
        return "PhotoQuality{" +
            "" +
        "}";
    }
}
