// Stand-in for ExoPlayer's SampleQueue.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.TrackOutput;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * The loaded samples of one track, waiting for its renderer. A disabled queue drops its samples.
 */
public final class SampleQueue implements TrackOutput {
    /**
     * ExoPlayer's SampleQueue has no fixed sample count, but this stub makes isFull report full
     * once eight samples are queued.
     */
    private static final int CAPACITY = 8;

    private static final class Sample {
        final byte[] data;
        final long timeUs;
        final int flags;

        Sample(byte[] data, long timeUs, int flags) {
            this.data = data;
            this.timeUs = timeUs;
            this.flags = flags;
        }
    }

    private final ArrayDeque<Sample> samples = new ArrayDeque<>();
    private byte[] pending = new byte[0];
    private int pendingLength;
    private Format format;
    private volatile boolean enabled = true;
    private boolean ended;

    @Override
    public void format(Format format) {
        this.format = format;
    }

    @Override
    public int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) throws IOException {
        if (pending.length < pendingLength + length) {
            pending = Arrays.copyOf(pending, pendingLength + length);
        }
        int read = input.read(pending, pendingLength, length);
        if (read == C.RESULT_END_OF_INPUT) {
            if (allowEndOfInput) {
                return C.RESULT_END_OF_INPUT;
            }
            throw new EOFException();
        }
        pendingLength += read;
        return read;
    }

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset) {
        int start = pendingLength - offset - size;
        byte[] data = Arrays.copyOfRange(pending, start, start + size);
        // Bytes written after this sample stay for the next one.
        System.arraycopy(pending, start + size, pending, 0, offset);
        pendingLength = offset;
        if (enabled) {
            synchronized (this) {
                samples.add(new Sample(data, timeUs, flags));
            }
        }
    }

    public Format getFormat() {
        return format;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized boolean isFull() {
        return samples.size() >= CAPACITY;
    }

    public synchronized void endOfStream() {
        ended = true;
    }

    /**
     * True when a sample or the end of the stream can be read.
     */
    public synchronized boolean isReady() {
        return !samples.isEmpty() || ended;
    }

    /**
     * Writes the next sample into buffer, or marks it as the end of the stream.
     */
    public synchronized int read(DecoderInputBuffer buffer) {
        // Unlike ExoPlayer's SampleQueue, whose read can return C.RESULT_FORMAT_READ and fill a
        // FormatHolder, this read never reports a format, so callers must take it from getFormat.
        Sample sample = samples.poll();
        if (sample == null) {
            if (ended) {
                buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
                return C.RESULT_BUFFER_READ;
            }
            return C.RESULT_NOTHING_READ;
        }
        buffer.ensureSpaceForWrite(sample.data.length);
        buffer.data.put(sample.data);
        buffer.timeUs = sample.timeUs;
        buffer.setFlags(sample.flags);
        return C.RESULT_BUFFER_READ;
    }
}
