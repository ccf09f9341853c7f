// Stand-in for ExoPlayer's Renderer.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.SampleQueue;

/**
 * Renders one track. The player enables it with the track's format and samples, then calls
 * render repeatedly with the playback position.
 */
public interface Renderer {

    boolean supportsFormat(Format format);

    void enable(Format format, SampleQueue stream) throws ExoPlaybackException;

    void disable();

    /**
     * Renders what is due at positionUs; elapsedRealtimeUs is the time of the call.
     */
    void render(long positionUs, long elapsedRealtimeUs) throws ExoPlaybackException;

    boolean isReady();

    boolean isEnded();

    /**
     * Takes a message from the player, for example C.MSG_SET_SURFACE.
     */
    void handleMessage(int messageType, Object message);
}
