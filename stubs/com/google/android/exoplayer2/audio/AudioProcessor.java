// Stand-in for ExoPlayer's AudioProcessor.
package com.google.android.exoplayer2.audio;

public interface AudioProcessor {
}
