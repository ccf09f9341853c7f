// Stand-in for ExoPlayer's DataSpec.
package com.google.android.exoplayer2.upstream;

public final class e {
    /** The position of the first byte to read. */
    public final long d;
    /** How many bytes to read, or C.LENGTH_UNSET for all up to the end. */
    public final long e;

    public e(long position, long length) {
        this.d = position;
        this.e = length;
    }
}
