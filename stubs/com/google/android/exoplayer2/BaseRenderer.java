// Stand-in for ExoPlayer's BaseRenderer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.source.SampleQueue;

/**
 * A renderer that reads the samples it is enabled with; subclasses decode and show them.
 */
public abstract class BaseRenderer implements Renderer {

    private SampleQueue stream;

    @Override
    public final void enable(Format format, SampleQueue stream) throws ExoPlaybackException {
        this.stream = stream;
        onEnabled(format);
    }

    @Override
    public final void disable() {
        onDisabled();
        stream = null;
    }

    @Override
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
