// Stand-in for ExoPlayer's TextOutput.
package com.google.android.exoplayer2.text;

public interface TextOutput {
}
