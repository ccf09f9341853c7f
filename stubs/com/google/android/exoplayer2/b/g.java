// Stand-in for ExoPlayer's TrackSelectionArray.
package com.google.android.exoplayer2.b;

public final class g {
}
