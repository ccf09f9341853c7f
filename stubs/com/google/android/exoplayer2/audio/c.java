// Stand-in for ExoPlayer's AudioCapabilities.
package com.google.android.exoplayer2.audio;

import android.content.Context;

public final class c {

    private c() {
    }

    /** getCapabilities */
    public static c a(Context context) {
        return new c();
    }
}
