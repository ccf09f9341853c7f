/*
 * Carries one decoded frame's bitmap and timestamp; release returns it to the owning decoder's
 * pool, where the bitmap may be reused for a later frame.
 */
package com.mivelia.exoplayermjpg.renderer.mjpg;

import android.graphics.Bitmap;

import com.google.android.exoplayer2.decoder.OutputBuffer;

final class MjpgOutputBuffer extends OutputBuffer {
    private final MjpgDecoder owner;
    public Bitmap bitmap;

    public MjpgOutputBuffer(MjpgDecoder owner) {
        this.owner = owner;
    }

    public void release() {
        owner.releaseOutputBuffer(this);
    }

    public void init(long timeUs, Bitmap bitmap) {
        this.timeUs = timeUs;
        this.bitmap = bitmap;
    }
}
