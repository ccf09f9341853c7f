// Stand-in for ExoPlayer's Renderer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.source.SampleQueue;

/**
 * Renders one track. The player enables it with the track's format and samples, then calls
 * render repeatedly with the playback position.
 */
public abstract class x {

    private SampleQueue stream;

    public abstract boolean supportsFormat(Format format);

    public final void enable(Format format, SampleQueue stream) throws ExoPlaybackException {
        this.stream = stream;
        onEnabled(format);
    }

    public final void disable() {
        onDisabled();
        stream = null;
    }

    /**
     * Renders what is due at positionUs; elapsedRealtimeUs is the time of the call.
     */
    public abstract void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    public abstract boolean isReady();

    public abstract boolean isEnded();

    /**
     * Takes a message from the player, for example C.MSG_SET_SURFACE.
     */
    public void handleMessage(int messageType, Object message) {
    }

    protected void onEnabled(Format format) throws ExoPlaybackException {
    }

    protected void onDisabled() {
    }

    /**
     * Reads the next sample, or the end of the stream, into buffer: C.RESULT_BUFFER_READ, or
     * C.RESULT_NOTHING_READ while no sample is loaded yet.
     */
    protected final int readSource(DecoderInputBuffer buffer) {
        return stream.read(buffer);
    }

    /**
     * True when a sample or the end of the stream can be read.
     */
    protected final boolean isSourceReady() {
        return stream.isReady();
    }
}
