package com.mivelia.exoplayermjpg.renderer.mjpg;

import com.google.android.exoplayer2.a.e;

/**
 * decode reads data through array(), so it must be array-backed.
 */
final class MjpgInputBuffer extends e {
    public MjpgInputBuffer() {
        super(BUFFER_REPLACEMENT_MODE_NORMAL);
    }
}
