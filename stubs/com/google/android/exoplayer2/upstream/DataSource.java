// Stand-in for ExoPlayer's DataSource.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    /**
     * Opens the data at dataSpec's position and returns how many bytes can be read from there, or
     * C.LENGTH_UNSET when that is unknown.
     */
    long open(DataSpec dataSpec) throws IOException;

    /**
     * Reads up to readLength bytes; returns how many were read, or C.RESULT_END_OF_INPUT.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
