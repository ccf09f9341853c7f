// Stand-in for ExoPlayer's ExtractorInput.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads an opened DataSource and counts the position in the whole stream.
 */
public final class ExtractorInput {
    private final DataSource dataSource;
    private final long length;
    private long position;

    /**
     * The data source is open at position; length is the stream's full length, or
     * C.LENGTH_UNSET.
     */
    public ExtractorInput(DataSource dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
        this.length = length;
    }

    /**
     * Reads up to length bytes; returns how many were read, or C.RESULT_END_OF_INPUT.
     */
    public int read(byte[] target, int offset, int length) throws IOException {
        int read = dataSource.read(target, offset, length);
        if (read == C.RESULT_END_OF_INPUT) {
            return C.RESULT_END_OF_INPUT;
        }
        position += read;
        return read;
    }

    public void readFully(byte[] target, int offset, int length) throws IOException {
        while (length > 0) {
            int read = read(target, offset, length);
            if (read == C.RESULT_END_OF_INPUT) {
                throw new EOFException();
            }
            offset += read;
            length -= read;
        }
    }

    public void skipFully(int length) throws IOException {
        byte[] scratch = new byte[Math.min(length, 4096)];
        while (length > 0) {
            int read = read(scratch, 0, Math.min(length, scratch.length));
            if (read == C.RESULT_END_OF_INPUT) {
                throw new EOFException();
            }
            length -= read;
        }
    }

    public long getPosition() {
        return position;
    }

    public long getLength() {
        return length;
    }
}
