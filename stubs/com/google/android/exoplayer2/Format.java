// Stand-in for ExoPlayer's Format.
package com.google.android.exoplayer2;

/**
 * What a track holds: its sample MIME type, the largest sample size (-1 if unknown) and, for
 * video, the frame size and rate.
 */
public final class Format {
    public final String id;
    public final String sampleMimeType;
    public final int maxInputSize;
    public final int width;
    public final int height;
    public final float frameRate;

    private Format(String id, String sampleMimeType, int maxInputSize, int width, int height, float frameRate) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.maxInputSize = maxInputSize;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public static Format createVideoSampleFormat(String id, String sampleMimeType, int maxInputSize,
            int width, int height, float frameRate) {
        return new Format(id, sampleMimeType, maxInputSize, width, height, frameRate);
    }
}
