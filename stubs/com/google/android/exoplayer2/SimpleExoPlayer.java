// Stand-in for ExoPlayer's SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.source.SampleQueue;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A plain player: one background thread opens the source's DataSource, lets its extractor read
 * the samples into a small queue per track, and drives the renderers with a position that follows
 * the clock (times the speed) while playing. Listeners are called on the thread that created the
 * player. There is no audio output and no seeking.
 */
public class SimpleExoPlayer {

    private static final long LOOP_INTERVAL_MS = 10;

    private final Handler eventHandler;
    private final Renderer[] renderers;
    private final DefaultTrackSelector trackSelector;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();

    private volatile boolean playWhenReady;
    private volatile int playbackState = Player.STATE_IDLE;
    private volatile PlaybackParameters playbackParameters = new PlaybackParameters(1f, 1f);
    private float volume = 1f;
    private PlaybackLoop loop;

    SimpleExoPlayer(DefaultRenderersFactory renderersFactory, DefaultTrackSelector trackSelector) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
        // All four listeners are null here, whereas ExoPlayer's SimpleExoPlayer passes its own
        // listener to receive renderer events.
        renderers = renderersFactory.createRenderers(eventHandler, null, null, null, null);
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyPlayerStateChanged();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Plays the source from its start, replacing any source played before. */
    public void prepare(ExtractorMediaSource mediaSource) {
        PlaybackLoop previous = loop;
        if (previous != null) {
            previous.released = true;
        }
        loop = new PlaybackLoop(mediaSource, previous);
        loop.start();
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        this.playbackParameters = playbackParameters;
        eventHandler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlaybackParametersChanged(playbackParameters);
            }
        });
    }

    /** Kept only, as nothing is played aloud. */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** The playback thread stops after its current step and no event follows. */
    public void release() {
        // This returns without waiting for the thread to finish, unlike ExoPlayer's release, which
        // blocks until playback resources are freed.
        if (loop != null) {
            loop.released = true;
            loop = null;
        }
        listeners.clear();
        eventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Where video renderers draw; null detaches them.
     */
    public void setVideoSurface(Surface surface) {
        // Every renderer gets the message at once, on the caller's thread, whereas ExoPlayer sends
        // it only to video renderers and through its playback thread.
        for (Renderer renderer : renderers) {
            renderer.handleMessage(C.MSG_SET_SURFACE, surface);
        }
    }

    private void setPlaybackState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyPlayerStateChanged();
        }
    }

    private void notifyPlayerStateChanged() {
        final boolean playWhenReady = this.playWhenReady;
        final int playbackState = this.playbackState;
        eventHandler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }

    private void notifyLoadingChanged(boolean isLoading) {
        eventHandler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onLoadingChanged(isLoading);
            }
        });
    }

    private void notifyError(ExoPlaybackException error) {
        eventHandler.post(() -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
        });
    }

    /**
     * Collects the extractor's tracks, one sample queue each.
     */
    private static final class Tracks implements ExtractorOutput {
        final List<SampleQueue> queues = new ArrayList<>();
        boolean ended;

        @Override
        public TrackOutput track(int id, int type) {
            SampleQueue queue = new SampleQueue();
            queues.add(queue);
            return queue;
        }

        @Override
        public void endTracks() {
            ended = true;
        }

        boolean needsMoreData() {
            if (!ended) {
                return true;
            }
            for (SampleQueue queue : queues) {
                if (queue.isEnabled() && !queue.isFull()) {
                    return true;
                }
            }
            return false;
        }
    }

    private final class PlaybackLoop extends Thread {
        private final ExtractorMediaSource source;
        private final PlaybackLoop previous;
        volatile boolean released;

        PlaybackLoop(ExtractorMediaSource source, PlaybackLoop previous) {
            super("PlaybackLoop");
            this.source = source;
            this.previous = previous;
        }

        @Override
        public void run() {
            // The renderers are shared with the loop of a previous source, which must be done.
            if (previous != null) {
                try {
                    previous.join();
                } catch (InterruptedException e) {
                    return;
                }
            }

            DataSource dataSource = source.dataSourceFactory.createDataSource();
            // The first extractor is taken without sniffing the input, whereas ExoPlayer's
            // ExtractorMediaSource sniffs the candidates to pick one.
            Extractor extractor = source.extractorsFactory.createExtractors()[0];
            Tracks tracks = new Tracks();
            PositionHolder positionHolder = new PositionHolder();
            List<Renderer> enabled = new ArrayList<>();
            ExtractorInput input = null;
            try {
                setPlaybackState(Player.STATE_BUFFERING);
                notifyLoadingChanged(true);
                input = open(dataSource, 0);
                extractor.init(tracks);

                boolean loadingEnded = false;
                boolean tracksSelected = false;
                long positionUs = 0;
                long lastRealtimeUs = SystemClock.elapsedRealtime() * 1000;
                while (!released) {
                    while (!loadingEnded && !released && tracks.needsMoreData()) {
                        int result = extractor.read(input, positionHolder);
                        if (result == Extractor.RESULT_SEEK) {
                            dataSource.close();
                            input = null;
                            input = open(dataSource, positionHolder.position);
                        } else if (result == Extractor.RESULT_END_OF_INPUT) {
                            loadingEnded = true;
                            tracks.ended = true;
                            for (SampleQueue queue : tracks.queues) {
                                queue.endOfStream();
                            }
                            notifyLoadingChanged(false);
                        }
                    }
                    if (released) {
                        break;
                    }

                    // No onTimelineChanged or onTracksChanged event is sent, unlike ExoPlayer,
                    // which reports both after preparing a source.
                    if (!tracksSelected) {
                        tracksSelected = true;
                        for (SampleQueue queue : tracks.queues) {
                            int index = trackSelector.selectRenderer(renderers, queue.getFormat());
                            if (index >= 0 && !enabled.contains(renderers[index])) {
                                renderers[index].enable(queue.getFormat(), queue);
                                enabled.add(renderers[index]);
                            } else {
                                queue.setEnabled(false);
                            }
                        }
                    }

                    long nowUs = SystemClock.elapsedRealtime() * 1000;
                    if (playbackState == Player.STATE_READY && playWhenReady) {
                        positionUs += (long) ((nowUs - lastRealtimeUs) * playbackParameters.speed);
                    }
                    lastRealtimeUs = nowUs;

                    boolean allReady = true;
                    boolean allEnded = true;
                    for (Renderer renderer : enabled) {
                        renderer.render(positionUs, nowUs);
                        allReady &= renderer.isReady();
                        allEnded &= renderer.isEnded();
                    }
                    if (allEnded) {
                        setPlaybackState(Player.STATE_ENDED);
                        break;
                    }
                    setPlaybackState(allReady ? Player.STATE_READY : Player.STATE_BUFFERING);

                    try {
                        Thread.sleep(LOOP_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            } catch (IOException e) {
                if (!released) {
                    notifyError(ExoPlaybackException.createForSource(e));
                    setPlaybackState(Player.STATE_IDLE);
                }
            } catch (ExoPlaybackException e) {
                if (!released) {
                    notifyError(e);
                    setPlaybackState(Player.STATE_IDLE);
                }
            } finally {
                for (Renderer renderer : enabled) {
                    renderer.disable();
                }
                if (input != null) {
                    try {
                        dataSource.close();
                    } catch (IOException ignored) {
                        // Nothing is read any more.
                    }
                }
            }
        }

        private ExtractorInput open(DataSource dataSource, long position) throws IOException {
            long length = dataSource.open(new DataSpec(position, C.LENGTH_UNSET));
            return new ExtractorInput(dataSource, position,
                    length == C.LENGTH_UNSET ? C.LENGTH_UNSET : position + length);
        }
    }
}
