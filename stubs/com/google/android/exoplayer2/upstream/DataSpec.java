// Stand-in for ExoPlayer's DataSpec.
package com.google.android.exoplayer2.upstream;

public final class DataSpec {
    /** The position of the first byte to read. */
    public final long position;
    /** How many bytes to read, or C.LENGTH_UNSET for all up to the end. */
    public final long length;

    public DataSpec(long position, long length) {
        this.position = position;
        this.length = length;
    }
}
