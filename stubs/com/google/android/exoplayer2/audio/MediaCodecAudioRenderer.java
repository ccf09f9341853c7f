// Stand-in for ExoPlayer's MediaCodecAudioRenderer.
package com.google.android.exoplayer2.audio;

import android.os.Handler;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/**
 * No audio is played here, so this renderer supports no format and is never enabled.
 */
public class MediaCodecAudioRenderer extends BaseRenderer {

    /**
     * All arguments are ignored, whereas ExoPlayer's renderer decodes through MediaCodec and plays
     * through AudioTrack.
     */
    public MediaCodecAudioRenderer(MediaCodecSelector mediaCodecSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, AudioRendererEventListener eventListener,
            AudioCapabilities audioCapabilities, AudioProcessor... audioProcessors) {
    }

    @Override
    public boolean supportsFormat(Format format) {
        return false;
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isEnded() {
        return true;
    }
}
