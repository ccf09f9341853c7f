// Stand-in for ExoPlayer's OutputBuffer.
package com.google.android.exoplayer2.decoder;

/**
 * A decoded frame; release hands it back to its decoder.
 */
public abstract class OutputBuffer extends Buffer {
    public long timeUs;

    public abstract void release();
}
