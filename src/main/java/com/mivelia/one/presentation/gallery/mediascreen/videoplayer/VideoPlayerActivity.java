/*
 * Full-screen player for a camera video media, built on ExoPlayer with the renderers from
 * CustomRenderersFactory. onCreate builds and starts the player but gives it no source. The source
 * is prepared only once the camera media service connects, and it reads through VideoDataSource
 * and an MP4-with-MJPEG extractor. When the video renderer reports a frame rate above 30 fps, a
 * slow-motion button appears and slow motion switches on at once, playing muted at a reduced
 * speed.
 */
package com.mivelia.one.presentation.gallery.mediascreen.videoplayer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivelia.exoplayermjpg.extractor.mp4withmjpg.Mp4WithMjpgExtractor;
import com.mivelia.infrastructure.camera.CameraMediaService;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.infrastructure.medias.VideoMedia;
import com.mivelia.one.R;
import com.mivelia.one.base.BaseActivity;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class VideoPlayerActivity extends BaseActivity implements CustomMediaCodecVideoRenderer.Listener {

    private final static String ARG_MEDIA_KEY = "ARG_MEDIA_KEY";

    @BindView(R.id.video_player_view)
    SimpleExoPlayerView mVideoPlayerView;

    @BindView(R.id.exo_slow_motion)
    ImageButton mSlowMotionButton;

    @BindView(R.id.video_player_progress_bar)
    View mProgressBar;

    private SimpleExoPlayer mPlayer;

    private Media.Key mMediaKey;
    /**
     * Last reported frame rate; 0 until the renderer reports one, which keeps toggleSlowMotion
     * from doing anything before then.
     */
    private float mFrameRate;

    @Override
    protected String getLogTag() {
        return "VideoPlayerActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        ButterKnife.bind(this);

        mMediaKey = getIntent().getParcelableExtra(ARG_MEDIA_KEY);
        // The key must come from createIntent; without it the activity fails at once with
        // NullPointerException.
        Objects.requireNonNull(mMediaKey);

        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        final AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        final DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // The activity is passed both as the context and as the frame-rate listener.
        final CustomRenderersFactory renderersFactory =
                new CustomRenderersFactory(this, this);

        mPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
        mPlayer.addListener(new DxoVideoPlayerEventListener());
        // Playback starts by itself as soon as a prepared source is ready.
        mPlayer.setPlayWhenReady(true);

        mVideoPlayerView.setPlayer(mPlayer);
    }

    @Override
    public void onDestroy() {
        mPlayer.release();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Keeps the screen on only if playback is wanted, matching what the event listener sets on
        // state changes.
        mVideoPlayerView.setKeepScreenOn(mPlayer.getPlayWhenReady());

        super.onResume();
    }

    @Override
    public void onPause() {
        // Pauses only a ready player; in other states playWhenReady is left as it is.
        if (mPlayer.getPlaybackState() == Player.STATE_READY) {
            mPlayer.setPlayWhenReady(false);
        }

        mVideoPlayerView.setKeepScreenOn(false);

        super.onPause();
    }

    @Override
    public void onCameraMediaServiceConnected(CameraMediaService mediaService) {
        super.onCameraMediaServiceConnected(mediaService);

        // A reconnection while the player is ready keeps the current source; in any other state a
        // new source is prepared, replacing the previous one.
        if (mPlayer.getPlaybackState() == Player.STATE_READY) {
            return;
        }

        // Each data source made by this factory looks up the media by key at that moment and casts
        // it to VideoMedia.
        final DataSource.Factory dataSourceFactory = () ->
                new VideoDataSource(mediaService, (VideoMedia) MediaManager.INSTANCE.get(mMediaKey));

        final ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.EMPTY,
                dataSourceFactory,
                Mp4WithMjpgExtractor.FACTORY,
                null, null);

        mPlayer.prepare(videoSource);
    }

    @Override
    public void onFramerateComputed(final float frameRate) {
        mFrameRate = frameRate;

        // The listener is called from the renderer's thread, so the view changes are posted to the
        // UI thread.
        runOnUiThread(() -> {
            // Math.ceil gives 30, so e.g. 60 fps shows the button while 29.97 or exactly 30 hides
            // it.
            if (mFrameRate > Math.ceil(29.96973f)) {
                mSlowMotionButton.setVisibility(View.VISIBLE);
                // Clearing the selection first makes the following toggle take the slow-motion
                // branch, so slow motion starts automatically.
                mSlowMotionButton.setSelected(false);

                toggleSlowMotion();
            } else {
                mSlowMotionButton.setVisibility(View.GONE);
            }
        });
    }

    @OnClick(R.id.exo_slow_motion)
    public void onSlowMotionButton() {
        toggleSlowMotion();
    }

    @OnClick(R.id.exo_close)
    public void onCloseButton() {
        finish();
    }

    private void toggleSlowMotion() {
        if (mFrameRate <= 0) {
            return;
        }

        final float speed;
        // Selected means slow motion is on, so this returns to normal speed; otherwise e.g. 60 fps
        // gives 29.96973 / 60 ≈ 0.4995.
        if (mSlowMotionButton.isSelected()) {
            speed = 1.f;
        } else {
            speed = 29.96973f / mFrameRate;
        }

        // Pitch stays at 1, and sound is muted for any speed other than normal.
        mPlayer.setPlaybackParameters(new PlaybackParameters(speed, 1));
        mPlayer.setVolume(speed == 1.f ? 1.f : 0.f);

        // The button's selected state is the only record of whether slow motion is on.
        mSlowMotionButton.setSelected(!mSlowMotionButton.isSelected());
    }

    public static Intent createIntent(Context context, Media.Key mediaKey) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(ARG_MEDIA_KEY, mediaKey);

        return intent;
    }

    // region DxoVideoPlayerEventListener

    private class DxoVideoPlayerEventListener implements Player.EventListener {

        /**
         * Shows the progress bar only while buffering and ties keep-screen-on to playWhenReady.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            mVideoPlayerView.setKeepScreenOn(playWhenReady);

            if (playbackState == Player.STATE_BUFFERING) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
        }

        @Override
        public void onSeekProcessed() {
        }
    }

    // endregion
}
