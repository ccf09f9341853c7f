package com.mivelia.infrastructure.generated.request;

/** Recording video quality. */
public final class VideoQuality {
    
    /** Good quality, 16Mb/s average. */
    public static final int STANDARD = 16000000;

    /** Better quality, 22Mb/s average. */
    public static final int BETTER = 22000000;

    /** Highest quality, 30Mb/s average. */
    public static final int HIGHEST = 30000000;

    /**
     * The class holds only static constants, so toString has no fields to print.
     */
    @Override
    public String toString() {
        return "VideoQuality{" +
        "}";
    }

}
