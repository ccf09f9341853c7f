// Stand-in for ExoPlayer's TrackOutput.
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.Format;

import java.io.IOException;

public interface TrackOutput {
    void format(Format format);

    /**
     * Reads up to length bytes of sample data from input; returns how many were read, or
     * C.RESULT_END_OF_INPUT if allowEndOfInput and the input has ended.
     */
    int sampleData(ExtractorInput input, int length, boolean allowEndOfInput) throws IOException;

    /**
     * Ends a sample of size bytes, whose last byte lies offset bytes before the last byte
     * written; flags are C.BUFFER_FLAG_* values.
     */
    void sampleMetadata(long timeUs, int flags, int size, int offset);
}
