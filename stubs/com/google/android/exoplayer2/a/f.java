// Stand-in for ExoPlayer's OutputBuffer.
package com.google.android.exoplayer2.a;

/**
 * A decoded frame; release hands it back to its decoder.
 */
public abstract class f extends Buffer {
    public long timeUs;

    public abstract void release();
}
