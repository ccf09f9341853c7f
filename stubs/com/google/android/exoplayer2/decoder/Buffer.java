// Stand-in for ExoPlayer's decoder Buffer.
package com.google.android.exoplayer2.decoder;

import com.google.android.exoplayer2.C;

/**
 * Flags (C.BUFFER_FLAG_*) shared by decoder input and output buffers.
 */
public abstract class Buffer {
    private int flags;

    public void clear() {
        flags = 0;
    }

    public final boolean isEndOfStream() {
        return (flags & C.BUFFER_FLAG_END_OF_STREAM) != 0;
    }

    public final boolean isDecodeOnly() {
        return (flags & C.BUFFER_FLAG_DECODE_ONLY) != 0;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void addFlag(int flag) {
        flags |= flag;
    }
}
