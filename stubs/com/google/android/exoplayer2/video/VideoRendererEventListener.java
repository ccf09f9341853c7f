// Stand-in for ExoPlayer's VideoRendererEventListener.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
    /**
     * count frames were dropped over elapsedMs.
     */
    void onDroppedFrames(int count, long elapsedMs);
}
