// Stand-in for ExoPlayer's DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;

public final class DefaultTrackSelector {

    public DefaultTrackSelector(AdaptiveTrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    /**
     * The index of the renderer that plays the format: one that decodes with the platform's codec
     * (MediaCodecVideoRenderer) when the device has a decoder for it, else the first that does; -1 when none
     * does.
     */
    public int selectRenderer(Renderer[] renderers, Format format) {
        int selected = -1;
        for (int index = 0; index < renderers.length; index++) {
            if (renderers[index].supportsFormat(format)
                    && (selected < 0 || renderers[index] instanceof MediaCodecVideoRenderer)) {
                selected = index;
            }
        }
        return selected;
    }
}
