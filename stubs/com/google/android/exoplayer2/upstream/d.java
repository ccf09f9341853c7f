// Stand-in for ExoPlayer's DataSource.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface d {

    /**
     * Opens the data at dataSpec's position and returns how many bytes can be read from there, or
     * C.LENGTH_UNSET when that is unknown.
     */
    long open(e dataSpec) throws IOException;

    /**
     * Reads up to readLength bytes; returns how many were read, or C.RESULT_END_OF_INPUT.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;

    /**
     * Stand-in for DataSource.Factory.
     */
    interface a_2 {
        d createDataSource();
    }
}
