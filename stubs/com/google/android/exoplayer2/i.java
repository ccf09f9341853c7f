// Stand-in for ExoPlayer's ExoPlayerFactory.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class i {

    private i() {
    }

    public static ac a(g renderersFactory, DefaultTrackSelector trackSelector) {
        return new ac(renderersFactory, trackSelector);
    }
}
