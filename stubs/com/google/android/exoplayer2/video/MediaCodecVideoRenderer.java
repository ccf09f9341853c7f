// Stand-in for ExoPlayer's MediaCodecVideoRenderer.
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Plays a video track through the platform's decoder for its MIME type, when the device has one:
 * each sample is queued to the codec, and each decoded buffer goes to processOutputBuffer once its
 * time has come.
 */
public class MediaCodecVideoRenderer extends BaseRenderer {

    private final MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
    private final DecoderInputBuffer inputBuffer =
            new DecoderInputBuffer(DecoderInputBuffer.BUFFER_REPLACEMENT_MODE_NORMAL);
    private volatile Surface surface;
    private MediaCodec codec;
    private int inputIndex = -1;
    private int outputIndex = -1;
    private boolean inputStreamEnded;
    private boolean outputStreamEnded;

    /**
     * This stub ignores every argument, so no event reaches eventListener and no joining time or
     * DRM applies, whereas ExoPlayer's renderer uses them.
     */
    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
            Handler eventHandler, VideoRendererEventListener eventListener, int maxDroppedFrameCountToNotify) {
    }

    @Override
    public boolean supportsFormat(Format format) {
        // This stub does not consult the selector and searches the platform codec list directly.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains(format.sampleMimeType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == C.MSG_SET_SURFACE) {
            // The surface is only stored for the next onEnabled, whereas ExoPlayer's renderer also
            // moves a running codec onto a new surface.
            surface = (Surface) message;
        }
    }

    @Override
    protected void onEnabled(Format format) throws ExoPlaybackException {
        try {
            codec = MediaCodec.createDecoderByType(format.sampleMimeType);
        } catch (IOException e) {
            throw ExoPlaybackException.createForRenderer(e);
        }
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(format.sampleMimeType, format.width, format.height);
        if (format.maxInputSize > 0) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, format.maxInputSize);
        }
        codec.configure(mediaFormat, surface, null, 0);
        codec.start();
        inputIndex = -1;
        outputIndex = -1;
        inputStreamEnded = false;
        outputStreamEnded = false;
    }

    @Override
    protected void onDisabled() {
        codec.stop();
        codec.release();
        codec = null;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        while (!outputStreamEnded && drainOutputBuffer(positionUs, elapsedRealtimeUs)) {
            // Each buffer handed on may let the next one through.
        }
        while (!inputStreamEnded && feedInputBuffer()) {
            // Queue samples while the codec takes them.
        }
    }

    @Override
    public boolean isReady() {
        // This stub always reports ready, whereas ExoPlayer's renderer can report not ready, for
        // instance before it has a frame to show.
        return true;
    }

    @Override
    public boolean isEnded() {
        return outputStreamEnded;
    }

    private boolean feedInputBuffer() {
        if (inputIndex < 0) {
            inputIndex = codec.dequeueInputBuffer(0);
            if (inputIndex < 0) {
                return false;
            }
        }
        inputBuffer.clear();
        if (readSource(inputBuffer) == C.RESULT_NOTHING_READ) {
            return false;
        }
        if (inputBuffer.isEndOfStream()) {
            inputStreamEnded = true;
            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            inputBuffer.flip();
            int size = inputBuffer.data.remaining();
            codec.getInputBuffer(inputIndex).put(inputBuffer.data);
            codec.queueInputBuffer(inputIndex, 0, size, inputBuffer.timeUs, 0);
        }
        inputIndex = -1;
        return true;
    }

    /**
     * Hands the next decoded buffer on when it is due; false when nothing more can be done now.
     */
    private boolean drainOutputBuffer(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (outputIndex < 0) {
            outputIndex = codec.dequeueOutputBuffer(outputInfo, 0);
            if (outputIndex < 0) {
                return false;
            }
        }
        if ((outputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            codec.releaseOutputBuffer(outputIndex, false);
            outputIndex = -1;
            outputStreamEnded = true;
            return false;
        }
        // Frames wait here until the position reaches them, and late frames are never dropped,
        // unlike ExoPlayer, which can drop frames that are too late.
        if (outputInfo.presentationTimeUs > positionUs) {
            return false;
        }
        ByteBuffer buffer = codec.getOutputBuffer(outputIndex);
        if (!processOutputBuffer(positionUs, elapsedRealtimeUs, codec, buffer, outputIndex, outputInfo.flags,
                outputInfo.presentationTimeUs, false)) {
            return false;
        }
        outputIndex = -1;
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
