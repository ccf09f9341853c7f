package com.mivelia.exoplayermjpg.renderer.mjpg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

/**
 * Plays motion JPEG video: each sample is one JPEG frame, decoded by MjpgDecoder into a bitmap
 * and drawn on the output surface when its time comes.
 */
public class MjpgVideoRenderer extends BaseRenderer {

    /**
     * The sample MIME type of MJPEG tracks.
     */
    private static final String MIME_TYPE = "video/mjpeg";

    private static final int NUM_INPUT_BUFFERS = 4;
    private static final int NUM_OUTPUT_BUFFERS = 4;
    /**
     * Input buffers start this large when the track does not tell its largest sample.
     */
    private static final int INITIAL_INPUT_BUFFER_SIZE = 512 * 1024;
    /**
     * A frame more than this late is dropped, one less than this early is drawn.
     */
    private static final long LATE_EARLY_THRESHOLD_US = 30000;

    private final boolean scaleToFit;
    private final Handler eventHandler;
    private final VideoRendererEventListener eventListener;
    private final int maxDroppedFramesToNotify;

    private volatile Surface surface;
    private MjpgDecoder decoder;
    private MjpgInputBuffer inputBuffer;
    private MjpgOutputBuffer outputBuffer;
    private boolean inputStreamEnded;
    private boolean outputStreamEnded;
    private boolean renderedFirstFrame;
    private int droppedFrames;
    private long droppedFrameAccumulationStartTimeMs;

    /**
     * @param scaleToFit Whether frames are stretched to the surface, or drawn at their own size.
     * @param allowedJoiningTimeMs How long the renderer may catch up when joining a playback in
     *     progress; the player here always enables it before playback starts.
     * @param maxDroppedFramesToNotify After this many dropped frames the listener is told.
     */
    public MjpgVideoRenderer(boolean scaleToFit, long allowedJoiningTimeMs, Handler eventHandler,
            VideoRendererEventListener eventListener, int maxDroppedFramesToNotify) {
        this.scaleToFit = scaleToFit;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
        this.maxDroppedFramesToNotify = maxDroppedFramesToNotify;
    }

    @Override
    public boolean supportsFormat(Format format) {
        return MIME_TYPE.equals(format.sampleMimeType);
    }

    @Override
    protected void onEnabled(Format format) {
        int initialInputBufferSize = format.maxInputSize > 0 ? format.maxInputSize : INITIAL_INPUT_BUFFER_SIZE;
        decoder = new MjpgDecoder(NUM_INPUT_BUFFERS, NUM_OUTPUT_BUFFERS, initialInputBufferSize);
        inputStreamEnded = false;
        outputStreamEnded = false;
        renderedFirstFrame = false;
        droppedFrames = 0;
        droppedFrameAccumulationStartTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onDisabled() {
        maybeNotifyDroppedFrames();
        inputBuffer = null;
        if (outputBuffer != null) {
            outputBuffer.release();
            outputBuffer = null;
        }
        decoder.release();
        decoder = null;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == C.MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException {
        if (outputStreamEnded) {
            return;
        }
        try {
            while (drainOutputBuffer(positionUs)) {
                // Each drawn or dropped frame may let the next one through.
            }
            while (feedInputBuffer()) {
                // Queue samples while the decoder takes them.
            }
        } catch (MjpgDecoderException e) {
            throw ExoPlaybackException.createForRenderer(e);
        }
        if (maxDroppedFramesToNotify > 0 && droppedFrames >= maxDroppedFramesToNotify) {
            maybeNotifyDroppedFrames();
        }
    }

    @Override
    public boolean isReady() {
        // Ready once the first frame is shown, while more frames are at hand.
        return outputStreamEnded
                || (renderedFirstFrame && (outputBuffer != null || inputStreamEnded || isSourceReady()));
    }

    @Override
    public boolean isEnded() {
        return outputStreamEnded;
    }

    private boolean feedInputBuffer() throws MjpgDecoderException {
        if (inputStreamEnded) {
            return false;
        }
        if (inputBuffer == null) {
            inputBuffer = decoder.dequeueInputBuffer();
            if (inputBuffer == null) {
                return false;
            }
        }
        int result = readSource(inputBuffer);
        if (result == C.RESULT_NOTHING_READ) {
            return false;
        }
        if (inputBuffer.isEndOfStream()) {
            inputStreamEnded = true;
        } else {
            inputBuffer.flip();
        }
        decoder.queueInputBuffer(inputBuffer);
        inputBuffer = null;
        return !inputStreamEnded;
    }

    /**
     * Draws or drops the next decoded frame when it is due; false when nothing more can be done
     * now.
     */
    private boolean drainOutputBuffer(long positionUs) throws MjpgDecoderException {
        if (outputBuffer == null) {
            outputBuffer = decoder.dequeueOutputBuffer();
            if (outputBuffer == null) {
                return false;
            }
        }

        if (outputBuffer.isEndOfStream()) {
            outputStreamEnded = true;
            outputBuffer.release();
            outputBuffer = null;
            return false;
        }

        long earlyUs = outputBuffer.timeUs - positionUs;
        if (renderedFirstFrame && earlyUs < -LATE_EARLY_THRESHOLD_US) {
            droppedFrames++;
        } else if (!renderedFirstFrame || earlyUs < LATE_EARLY_THRESHOLD_US) {
            renderFrame(outputBuffer.bitmap);
            renderedFirstFrame = true;
        } else {
            // Too early: kept for a later call.
            return false;
        }
        outputBuffer.release();
        outputBuffer = null;
        return true;
    }

    private void renderFrame(Bitmap bitmap) {
        Surface surface = this.surface;
        if (surface == null || !surface.isValid()) {
            return;
        }
        Canvas canvas = surface.lockCanvas(null);
        if (scaleToFit) {
            canvas.scale((float) canvas.getWidth() / bitmap.getWidth(),
                    (float) canvas.getHeight() / bitmap.getHeight());
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        surface.unlockCanvasAndPost(canvas);
    }

    private void maybeNotifyDroppedFrames() {
        if (droppedFrames > 0) {
            final int count = droppedFrames;
            final long elapsedMs = SystemClock.elapsedRealtime() - droppedFrameAccumulationStartTimeMs;
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(() -> eventListener.onDroppedFrames(count, elapsedMs));
            }
            droppedFrames = 0;
            droppedFrameAccumulationStartTimeMs = SystemClock.elapsedRealtime();
        }
    }
}
