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
import com.google.android.exoplayer2.ac;
import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.b.c;
import com.google.android.exoplayer2.i;
import com.google.android.exoplayer2.source.f;
import com.google.android.exoplayer2.source.r;
import com.google.android.exoplayer2.t;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.d;
import com.google.android.exoplayer2.upstream.g;
import com.google.android.exoplayer2.v;

import java.util.Objects;

/**
 * Plays one media item read from the camera and offers a slow motion toggle for frame rates above
 * 30 fps.
 */
@SuppressWarnings("WeakerAccess")
public class VideoPlayerActivity extends BaseActivity implements CustomMediaCodecVideoRenderer.Listener {

    private final static String ARG_MEDIA_KEY = "ARG_MEDIA_KEY";

    @BindView(R.id.video_player_view)
    SimpleExoPlayerView mVideoPlayerView;

    @BindView(R.id.exo_slow_motion)
    ImageButton mSlowMotionButton;

    @BindView(R.id.video_player_progress_bar)
    View mProgressBar;

    private ac mPlayer;

    private Media.Key mMediaKey;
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

        // The key extra is required; createIntent is the place that sets it.
        mMediaKey = getIntent().getParcelableExtra(ARG_MEDIA_KEY);
        Objects.requireNonNull(mMediaKey);

        final g bandwidthMeter = new g();
        final com.google.android.exoplayer2.b.a_2.a_3 videoTrackSelectionFactory =
                new com.google.android.exoplayer2.b.a_2.a_3(bandwidthMeter);
        final c trackSelector = new c(videoTrackSelectionFactory);

        // The activity is also the frame rate listener for the MediaCodec renderer.
        final CustomRenderersFactory renderersFactory =
                new CustomRenderersFactory(this, this);

        mPlayer = i.a(renderersFactory, trackSelector);
        mPlayer.a(new DxoVideoPlayerEventListener());
        mPlayer.a(true);

        mVideoPlayerView.setPlayer(mPlayer);
    }

    @Override
    public void onDestroy() {
        mPlayer.h();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        mVideoPlayerView.setKeepScreenOn(mPlayer.d());

        super.onResume();
    }

    @Override
    public void onPause() {
        // 3: ready
        if (mPlayer.c() == 3) {
            mPlayer.a(false);
        }

        mVideoPlayerView.setKeepScreenOn(false);

        super.onPause();
    }

    @Override
    public void onCameraMediaServiceConnected(CameraMediaService mediaService) {
        super.onCameraMediaServiceConnected(mediaService);

        // 3: ready
        if (mPlayer.c() == 3) {
            return;
        }

        // Each call builds a new VideoDataSource. The media is looked up by key and cast, so the
        // key must name a VideoMedia.
        final d.a_2 dataSourceFactory = () ->
                new VideoDataSource(mediaService, (VideoMedia) MediaManager.INSTANCE.get(mMediaKey));

        // The URI is unused because VideoDataSource reads by handle.
        final f videoSource2 = new f(Uri.EMPTY,
                dataSourceFactory,
                Mp4WithMjpgExtractor.FACTORY,
                null, null);

        mPlayer.a(videoSource2);
    }

    @Override
    public void onFramerateComputed(final float frameRate) {
        mFrameRate = frameRate;

        runOnUiThread(() -> {
            // Math.ceil(29.96973f) is 30, so 60 fps shows the button and 29.97 fps hides it.
            // Clearing the selection and toggling starts playback in slow motion.
            if (mFrameRate > Math.ceil(29.96973f)) {
                mSlowMotionButton.setVisibility(View.VISIBLE);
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
        // mFrameRate stays 0 until a rate is reported, and nothing changes before then.
        if (mFrameRate <= 0) {
            return;
        }

        final float speed;
        if (mSlowMotionButton.isSelected()) {
            speed = 1.f;
        } else {
            // At 60 fps the speed is about 0.4995, so each second of capture plays over about two
            // seconds.
            speed = 29.96973f / mFrameRate;
        }

        final t parameters = new t(speed, 1);
        mPlayer.a(parameters);
        // This call gets 1 at normal speed and 0 in slow motion.
        mPlayer.a(speed == 1.f ? 1.f : 0.f);

        // The selected state means slow motion is on.
        mSlowMotionButton.setSelected(!mSlowMotionButton.isSelected());
    }

    public static Intent createIntent(Context context, Media.Key mediaKey) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(ARG_MEDIA_KEY, mediaKey);

        return intent;
    }

    // region DxoVideoPlayerEventListener

    private class DxoVideoPlayerEventListener implements v.b {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The screen stays on only while playWhenReady is set.
            mVideoPlayerView.setKeepScreenOn(playWhenReady);

            // 2: buffering
            if (playbackState == 2) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTimelineChanged(ad timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(r trackGroups, com.google.android.exoplayer2.b.g trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackParametersChanged(t playbackParameters) {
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
