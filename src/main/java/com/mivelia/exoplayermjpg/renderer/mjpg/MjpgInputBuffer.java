/*
 * Holds one compressed JPEG frame; normal replacement mode gives heap-backed data, which decode
 * reads through array().
 */
package com.mivelia.exoplayermjpg.renderer.mjpg;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

final class MjpgInputBuffer extends DecoderInputBuffer {
    public MjpgInputBuffer() {
        super(BUFFER_REPLACEMENT_MODE_NORMAL);
    }
}
