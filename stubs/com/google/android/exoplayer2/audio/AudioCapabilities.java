// Stand-in for ExoPlayer's AudioCapabilities.
package com.google.android.exoplayer2.audio;

import android.content.Context;

public final class AudioCapabilities {

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        // The context is ignored, and no HDMI audio capabilities are read.
        return new AudioCapabilities();
    }
}
