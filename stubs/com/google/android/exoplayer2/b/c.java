// Stand-in for ExoPlayer's DefaultTrackSelector.
package com.google.android.exoplayer2.b;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.x;

public final class c {

    public c(a_2.a_3 adaptiveTrackSelectionFactory) {
    }

    /**
     * The index of the first renderer that supports the format, or -1 when none does.
     */
    public int selectRenderer(x[] renderers, Format format) {
        for (int index = 0; index < renderers.length; index++) {
            if (renderers[index].supportsFormat(format)) {
                return index;
            }
        }
        return -1;
    }
}
