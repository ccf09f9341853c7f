// Stand-in for ExoPlayer's SimpleDecoder.
package com.google.android.exoplayer2.decoder;

import com.google.android.exoplayer2.C;

import java.util.ArrayDeque;

/**
 * Decoder over fixed pools of input and output buffers. Queued input is decoded, in order, when
 * output is asked for. A decode error is thrown from the next call.
 */
public abstract class SimpleDecoder<I extends DecoderInputBuffer, O extends OutputBuffer, E extends Exception> {

    private final I[] inputBuffers;
    private final ArrayDeque<I> availableInputBuffers = new ArrayDeque<>();
    private final ArrayDeque<I> queuedInputBuffers = new ArrayDeque<>();
    private final ArrayDeque<O> availableOutputBuffers = new ArrayDeque<>();
    private final ArrayDeque<O> queuedOutputBuffers = new ArrayDeque<>();

    private E exception;

    protected SimpleDecoder(I[] inputBuffers, O[] outputBuffers) {
        this.inputBuffers = inputBuffers;
        for (int i = 0; i < inputBuffers.length; i++) {
            inputBuffers[i] = createInputBuffer();
            availableInputBuffers.add(inputBuffers[i]);
        }
        for (int i = 0; i < outputBuffers.length; i++) {
            outputBuffers[i] = createOutputBuffer();
            availableOutputBuffers.add(outputBuffers[i]);
        }
    }

    protected final void setInitialInputBufferSize(int size) {
        for (I inputBuffer : inputBuffers) {
            inputBuffer.ensureSpaceForWrite(size);
        }
    }

    /**
     * A free input buffer, or null when all are queued.
     */
    public final synchronized I dequeueInputBuffer() throws E {
        maybeThrowException();
        return availableInputBuffers.poll();
    }

    public final synchronized void queueInputBuffer(I inputBuffer) throws E {
        maybeThrowException();
        queuedInputBuffers.add(inputBuffer);
    }

    /**
     * The next decoded frame, or null when none is ready.
     */
    public final synchronized O dequeueOutputBuffer() throws E {
        maybeThrowException();
        while (queuedOutputBuffers.isEmpty() && decodeNext()) {
            // Decode until a frame comes out or no input or output buffer is left.
        }
        maybeThrowException();
        return queuedOutputBuffers.poll();
    }

    protected synchronized void releaseOutputBuffer(O outputBuffer) {
        outputBuffer.clear();
        availableOutputBuffers.add(outputBuffer);
    }

    public synchronized void release() {
        queuedInputBuffers.clear();
        queuedOutputBuffers.clear();
    }

    protected abstract I createInputBuffer();

    protected abstract O createOutputBuffer();

    protected abstract E createUnexpectedDecodeException(Throwable error);

    /**
     * Decodes inputBuffer into outputBuffer; returns the error, or null on success.
     */
    protected abstract E decode(I inputBuffer, O outputBuffer, boolean reset);

    private void maybeThrowException() throws E {
        if (exception != null) {
            throw exception;
        }
    }

    private boolean decodeNext() {
        if (queuedInputBuffers.isEmpty() || availableOutputBuffers.isEmpty()) {
            return false;
        }
        I inputBuffer = queuedInputBuffers.poll();
        O outputBuffer = availableOutputBuffers.poll();

        if (inputBuffer.isEndOfStream()) {
            outputBuffer.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
        } else {
            if (inputBuffer.isDecodeOnly()) {
                outputBuffer.addFlag(C.BUFFER_FLAG_DECODE_ONLY);
            }
            try {
                exception = decode(inputBuffer, outputBuffer, false);
            } catch (RuntimeException | OutOfMemoryError e) {
                exception = createUnexpectedDecodeException(e);
            }
        }

        inputBuffer.clear();
        availableInputBuffers.add(inputBuffer);
        if (exception != null) {
            outputBuffer.clear();
            availableOutputBuffers.add(outputBuffer);
            return false;
        }
        if (outputBuffer.isDecodeOnly()) {
            // Decoded for its effect only; it is not shown.
            outputBuffer.clear();
            availableOutputBuffers.add(outputBuffer);
        } else {
            queuedOutputBuffers.add(outputBuffer);
        }
        return true;
    }
}
