// Stand-in for ExoPlayer's PlaybackParameters.
package com.google.android.exoplayer2;

public final class t {
    public final float speed;
    public final float pitch;

    public t(float speed, float pitch) {
        this.speed = speed;
        this.pitch = pitch;
    }
}
