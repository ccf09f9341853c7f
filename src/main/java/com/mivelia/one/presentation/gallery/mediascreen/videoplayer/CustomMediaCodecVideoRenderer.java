/*
 * Estimates a video's frame rate from the timestamps of its decoded output buffers and reports it
 * once to a listener. Decoding and rendering stay with the standard MediaCodec video renderer.
 * Each output buffer passes through processOutputBuffer, which updates the estimate state and then
 * always hands the buffer on to the superclass unchanged.
 */
package com.mivelia.one.presentation.gallery.mediascreen.videoplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.nio.ByteBuffer;

@SuppressWarnings("WeakerAccess")
class CustomMediaCodecVideoRenderer extends MediaCodecVideoRenderer {

    /**
     * Receives the estimated rate in frames per second; it is called on the thread that runs
     * processOutputBuffer, so an implementation that touches views must switch threads itself.
     */
    interface Listener {
        void onFramerateComputed(float framerate);
    }

    private final Listener mVideoRendererListener;

    /**
     * First output timestamp seen, or -1 until one arrives.
     */
    private long mLastBufferPresentationTimeUs = -1;
    /**
     * Stays negative until computed; once positive the estimate is never redone, so the listener
     * fires at most once per renderer instance.
     */
    private float mFrameRate = -1.f;

    CustomMediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector,
            long allowedJoiningTimeMs, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            boolean playClearSamplesWithoutKeys,
            Handler eventHandler, VideoRendererEventListener eventListener,
            int maxDroppedFrameCount, Listener videoRendererListener) {

        super(context, mediaCodecSelector, allowedJoiningTimeMs, drmSessionManager,
                playClearSamplesWithoutKeys, eventHandler, eventListener, maxDroppedFrameCount);

        mVideoRendererListener = videoRendererListener;
    }

    @Override
    protected boolean processOutputBuffer(
            long positionUs,
            long elapsedRealtimeUs,
            MediaCodec codec,
            ByteBuffer buffer,
            int bufferIndex,
            int bufferFlags,
            long bufferPresentationTimeUs,
            boolean isDecodeOnlyBuffer) throws ExoPlaybackException
    {
        // Frame rate is estimated once, from the first timestamp and the first later one
        if (mFrameRate < 0) {
            if (mLastBufferPresentationTimeUs < 0) {
                mLastBufferPresentationTimeUs = bufferPresentationTimeUs;
            } else if (bufferPresentationTimeUs > mLastBufferPresentationTimeUs) {
                long diff = bufferPresentationTimeUs - mLastBufferPresentationTimeUs;
                // Converts the microsecond gap to frames per second, e.g. a gap of 16667 us gives
                // about 60.0 and a gap of 40000 us gives 25.0.
                mFrameRate = 1000000.f / diff;
                mVideoRendererListener.onFramerateComputed(mFrameRate);
            }
        }

        return super.processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, bufferIndex,
                bufferFlags, bufferPresentationTimeUs, isDecodeOnlyBuffer);
    }

}
