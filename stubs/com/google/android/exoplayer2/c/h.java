// Stand-in for ExoPlayer's VideoRendererEventListener.
package com.google.android.exoplayer2.c;

public interface h {
    /**
     * count frames were dropped over elapsedMs.
     */
    void onDroppedFrames(int count, long elapsedMs);
}
