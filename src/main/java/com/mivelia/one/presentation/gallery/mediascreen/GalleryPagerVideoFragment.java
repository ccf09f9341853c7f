/*
 * Shows a video on a gallery page as a still screennail with a play button that opens
 * VideoPlayerActivity. On service connection the screennail is requested if the image view is
 * still empty, and a local broadcast receiver sets the bitmap when the matching
 * EVENT_SCREENNAIL_AVAILABLE arrives. The play button is enabled only while StateService reports
 * no states. Page selection changes have no effect here.
 */
package com.mivelia.one.presentation.gallery.mediascreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraMediaService;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.infrastructure.medias.VideoMedia;
import com.mivelia.one.R;
import com.mivelia.one.app.StateService;
import com.mivelia.one.presentation.gallery.mediascreen.videoplayer.VideoPlayerActivity;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

public class GalleryPagerVideoFragment extends GalleryPagerFragment {

    /**
     * The key is kept in the arguments so getMediaKey can return it after recreation.
     */
    public static GalleryPagerVideoFragment newInstance(final Media.Key mediaKey) {
        final GalleryPagerVideoFragment fragment = new GalleryPagerVideoFragment();

        final Bundle args = new Bundle();
        args.putParcelable("ARG_MEDIA_KEY", mediaKey);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "GalleryPagerVideoFragment";
    }

    /*
     * Media
     */
    private VideoMedia mMedia;

    /*
     * Service requests
     */
    private int mScreennailRequestId = -1;

    /*
     * ViewHolder
     */
    @BindView(R.id.gallery_video) ImageView mVideoView;
    @BindView(R.id.gallery_video_play_button) ImageButton mPlayButton;
    private Unbinder mUnbinder;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when the manager does not know the key; the play button is then hidden on
        // service connection.
        mMedia = (VideoMedia) MediaManager.INSTANCE.get(getMediaKey());
    }

    @Override
    public View onInflateView(final LayoutInflater inflater,
                              final ViewGroup container,
                              final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_gallery_video, container, false);

        mUnbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();

        super.onDestroyView();
    }

    @Override
    public void onCameraMediaServiceConnected(CameraMediaService cameraMediaService) {
        super.onCameraMediaServiceConnected(cameraMediaService);

        /* Register receiver */
        IntentFilter filter = new IntentFilter();
        filter.addAction("EVENT_SCREENNAIL_AVAILABLE");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mReceiver, filter);

        /* Download screennail */
        if (mVideoView.getDrawable() == null && mMedia != null) {
            mScreennailRequestId = cameraMediaService.downloadScreennail(mMedia);
        } else if (mMedia == null) {
            mPlayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraMediaServiceDisconnected(CameraMediaService cameraMediaService) {

        /* Cancel request */
        if (mScreennailRequestId >= 0) {
            cameraMediaService.cancelRequest(mScreennailRequestId);
            mScreennailRequestId = -1;
        }

        /* Unregister receivers */
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mReceiver);

        super.onCameraMediaServiceDisconnected(cameraMediaService);
    }

    @Override
    public void onPageSelect() {
    }

    @Override
    public void onPageDeselect() {
    }

    @Override
    public Media.Key getMediaKey() {
        return getArguments().getParcelable("ARG_MEDIA_KEY");
    }

    @Subscribe(sticky = true)
    public void onEvent(final StateService.StatesEvent event) {
        // The button is enabled only for an empty state set. Being a sticky subscriber, this also
        // receives the last posted StatesEvent as soon as it is registered.
        mPlayButton.setEnabled(event.getStates().isEmpty());
    }

    /**
     * Click listener for thumbnail image view.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.gallery_video)
    public void onThumbnailClick() {
        if (mOnTapListener != null) {
            mOnTapListener.onTap();
        }
    }

    /**
     * Click listener for play button.
     */
    @SuppressWarnings("unused")
    @OnClick(R.id.gallery_video_play_button)
    public void onPlayButton() {
        // Fails fast if the media could not be resolved; the button is normally hidden in that
        // case.
        Objects.requireNonNull(mMedia);

        /* Launch video player activity */
        final Intent intent = VideoPlayerActivity.createIntent(getContext(), mMedia.getKey());
        getContext().startActivity(intent);
    }

    /**
     * Broadcast receiver: register to receive screennail ready broadcasts.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "EVENT_SCREENNAIL_AVAILABLE":
                    final Media.Key screennailKey = intent.getParcelableExtra("EXTRA_MEDIA_KEY");
                    // Screennail broadcasts come for every media, so only the one carrying this
                    // page's key is shown.
                    if (mMedia != null && mMedia.getKey().equals(screennailKey)) {
                        mVideoView.setImageBitmap(mMedia.getScreennailBitmap());
                        mScreennailRequestId = -1;
                    }
                    break;

                default:
                    /* Not implemented */
                    break;
            }
        }
    };
}
