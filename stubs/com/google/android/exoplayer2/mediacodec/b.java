// Stand-in for ExoPlayer's MediaCodecSelector.
package com.google.android.exoplayer2.mediacodec;

public interface b {
    /** DEFAULT */
    b a = new b() {
    };
}
