// Stand-in for ExoPlayer's ExtractorOutput.
package com.google.android.exoplayer2.extractor;

public interface ExtractorOutput {
    /**
     * The output of the track with this id; type is a C.TRACK_TYPE_* value.
     */
    TrackOutput track(int id, int type);

    /**
     * Every track has been declared.
     */
    void endTracks();
}
