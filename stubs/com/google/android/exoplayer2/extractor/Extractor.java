// Stand-in for ExoPlayer's Extractor.
package com.google.android.exoplayer2.extractor;

import java.io.IOException;

public interface Extractor {
    int RESULT_CONTINUE = 0;
    /** The input must be reopened at the position in the PositionHolder. */
    int RESULT_SEEK = 1;
    int RESULT_END_OF_INPUT = -1;

    void init(ExtractorOutput output);

    /**
     * Reads some of the input, handing tracks and samples to the output.
     */
    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException;
}
