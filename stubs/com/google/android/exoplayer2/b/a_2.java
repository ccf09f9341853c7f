// Stand-in for ExoPlayer's AdaptiveTrackSelection.
package com.google.android.exoplayer2.b;

public final class a_2 {

    private a_2() {
    }

    /**
     * Stand-in for AdaptiveTrackSelection.Factory: one track per renderer is played as it is, so
     * the bandwidth meter is not consulted.
     */
    public static final class a_3 {
        public a_3(com.google.android.exoplayer2.upstream.g bandwidthMeter) {
        }
    }
}
