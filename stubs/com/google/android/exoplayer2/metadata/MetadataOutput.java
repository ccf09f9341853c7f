// Stand-in for ExoPlayer's MetadataOutput.
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
}
