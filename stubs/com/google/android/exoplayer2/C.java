// Stand-in for ExoPlayer's C (shared constants).
package com.google.android.exoplayer2;

public final class C {
    public static final int RESULT_END_OF_INPUT = -1;
    public static final int RESULT_NOTHING_READ = -3;
    public static final int RESULT_BUFFER_READ = -4;
    public static final long LENGTH_UNSET = -1;

    public static final int BUFFER_FLAG_KEY_FRAME = 1;
    public static final int BUFFER_FLAG_END_OF_STREAM = 4;
    public static final int BUFFER_FLAG_DECODE_ONLY = 0x80000000;

    public static final int TRACK_TYPE_VIDEO = 2;

    /** Renderer message whose payload is the output Surface, or null. */
    public static final int MSG_SET_SURFACE = 1;

    private C() {
    }
}
