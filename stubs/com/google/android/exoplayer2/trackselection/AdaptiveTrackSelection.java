// Stand-in for ExoPlayer's AdaptiveTrackSelection.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveTrackSelection {

    private AdaptiveTrackSelection() {
    }

    /**
     * Stand-in for AdaptiveTrackSelection.Factory: one track per renderer is played as it is, so
     * the bandwidth meter is not consulted.
     */
    public static final class Factory {
        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
