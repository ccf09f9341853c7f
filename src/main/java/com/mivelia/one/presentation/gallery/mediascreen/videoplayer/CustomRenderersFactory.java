/*
 * Supplies ExoPlayer with a fixed set of three renderers in place of the defaults: an MJPEG video
 * renderer, the frame-rate-reporting MediaCodec video renderer and a MediaCodec audio renderer.
 * The listener given at construction goes into the MediaCodec video renderer, so it learns the
 * frame rate of whatever that renderer decodes.
 */
package com.mivelia.one.presentation.gallery.mediascreen.videoplayer;

import android.content.Context;
import android.os.Handler;

import com.mivelia.exoplayermjpg.renderer.mjpg.MjpgVideoRenderer;
import com.google.android.exoplayer2.audio.AudioCapabilities;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

@SuppressWarnings("WeakerAccess")
class CustomRenderersFactory extends DefaultRenderersFactory {

    private final Context mContext;
    private final CustomMediaCodecVideoRenderer.Listener mVideoRendererListener;

    CustomRenderersFactory(Context context, CustomMediaCodecVideoRenderer.Listener videoRendererListener) {
        super(context);

        mContext = context;
        mVideoRendererListener = videoRendererListener;
    }

    /**
     * Text and metadata outputs are accepted but no renderer is built for them, so subtitles and
     * metadata are not rendered.
     */
    @Override
    public Renderer[] createRenderers(Handler eventHandler,
            VideoRendererEventListener videoRendererEventListener,
            AudioRendererEventListener audioRendererEventListener,
            TextOutput textRendererOutput,
            MetadataOutput metadataRendererOutput)
    {
        final Renderer[] renderers = new Renderer[3];

        // Both video renderers get 5000 ms of allowed joining time and 50 as the dropped-frame
        // count.
        renderers[0] = new MjpgVideoRenderer(true, 5000, eventHandler,
                videoRendererEventListener, 50);

        // The MediaCodec video renderer is built without a DRM session manager and without playing
        // clear samples before keys arrive.
        renderers[1] = new CustomMediaCodecVideoRenderer(mContext, MediaCodecSelector.DEFAULT, 5000,
                null, false,
                eventHandler, videoRendererEventListener, 50, mVideoRendererListener);

        // The audio renderer also has no DRM session manager; its audio capabilities are read from
        // the stored context and its processors come from DefaultRenderersFactory.
        renderers[2] = new MediaCodecAudioRenderer(MediaCodecSelector.DEFAULT, null, true,
                eventHandler, audioRendererEventListener,
                AudioCapabilities.getCapabilities(mContext),
                buildAudioProcessors());

        return renderers;
    }
}
