package com.mivelia.one.presentation.gallery.mediascreen.videoplayer;

import android.content.Context;
import android.os.Handler;

import com.mivelia.exoplayermjpg.renderer.mjpg.MjpgVideoRenderer;
import com.google.android.exoplayer2.audio.c;
import com.google.android.exoplayer2.audio.d;
import com.google.android.exoplayer2.c.h;
import com.google.android.exoplayer2.g;
import com.google.android.exoplayer2.mediacodec.b;
import com.google.android.exoplayer2.metadata.e;
import com.google.android.exoplayer2.text.j;
import com.google.android.exoplayer2.x;

/**
 * Supplies the player with two video renderers and one audio renderer, and routes frame rate
 * reports to the given listener.
 */
@SuppressWarnings("WeakerAccess")
class CustomRenderersFactory extends g {

    private final Context mContext;
    private final CustomMediaCodecVideoRenderer.Listener mVideoRendererListener;

    CustomRenderersFactory(Context context, CustomMediaCodecVideoRenderer.Listener videoRendererListener) {
        super(context);

        mContext = context;
        mVideoRendererListener = videoRendererListener;
    }

    @Override
    public x[] createRenderers(Handler eventHandler,
            h videoRendererEventListener,
            d audioRendererEventListener,
            j textRendererOutput,
            e metadataRendererOutput)
    {
        // Order is MJPG video, then MediaCodec video, then audio.
        final x[] renderers = new x[3];

        renderers[0] = new MjpgVideoRenderer(true, 5000, eventHandler,
                videoRendererEventListener, 50);

        // Gets the same joining time (5000 ms) and dropped frame count (50) as the MJPG renderer.
        // No DRM session manager is given, and false is passed for playClearSamplesWithoutKeys.
        renderers[1] = new CustomMediaCodecVideoRenderer(mContext, b.a, 5000,
                null, false,
                eventHandler, videoRendererEventListener, 50, mVideoRendererListener);

        renderers[2] = new com.google.android.exoplayer2.audio.h(b.a, null, true,
                eventHandler, audioRendererEventListener,
                c.a(mContext),
                buildAudioProcessors());

        return renderers;
    }
}
