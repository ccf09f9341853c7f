// Stand-in for ExoPlayer's MediaCodecVideoRenderer.
package com.google.android.exoplayer2.c;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.d;
import com.google.android.exoplayer2.mediacodec.b;
import com.google.android.exoplayer2.x;

import java.nio.ByteBuffer;

/**
 * Platform codecs are not driven here, so this renderer supports no format and is never
 * enabled.
 */
public class e extends x {

    public e(Context context, b mediaCodecSelector, long allowedJoiningTimeMs,
            d<com.google.android.exoplayer2.drm.h> drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, h eventListener, int maxDroppedFrameCountToNotify) {
    }

    @Override
    public boolean supportsFormat(Format format) {
        return false;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isEnded() {
        return true;
    }

    /**
     * Hands one decoded output buffer on: shown unless it is decode-only. Returns true once the
     * buffer is released.
     */
    protected boolean processOutputBuffer(long positionUs, long elapsedRealtimeUs, MediaCodec codec,
            ByteBuffer buffer, int bufferIndex, int bufferFlags, long bufferPresentationTimeUs,
            boolean isDecodeOnlyBuffer) throws ExoPlaybackException {
        codec.releaseOutputBuffer(bufferIndex, !isDecodeOnlyBuffer);
        return true;
    }
}
