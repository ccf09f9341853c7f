/*
 * Shows one camera image on a gallery page, loading it in rising quality: a thumbnail, then a
 * screennail, then the full JPEG, the last only while the page is current. Requests go to the
 * CameraMediaService when it connects, and a local broadcast receiver registered at the same
 * moment puts each result into the PictureView and raises mImageState. Request id fields hold -1
 * while nothing is pending and go back to -1 when a result arrives or the request is cancelled.
 * Deselecting the page cancels and drops the full picture, falling back to the screennail.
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
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraMediaService;
import com.mivelia.infrastructure.medias.ImageMedia;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.one.R;
import com.mivelia.one.presentation.gallery.mediascreen.pictureview.PictureView;

public class GalleryPagerImageFragment extends GalleryPagerFragment implements PictureView.Listener {

    /**
     * The key is stored in the arguments bundle so getMediaKey can read it back after the fragment
     * is recreated.
     */
    public static GalleryPagerImageFragment newInstance(final Media.Key mediaKey) {
        final GalleryPagerImageFragment fragment = new GalleryPagerImageFragment();

        final Bundle args = new Bundle();
        args.putParcelable("ARG_MEDIA_KEY", mediaKey);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getLogTag() {
        return "GalleryPagerImageFragment";
    }

    /*
     * Media
     */
    private ImageMedia mMedia;

    /*
     * Service requests
     */
    private int mThumbnailRequestId = -1;
    /**
     * Each id is -1 when no request of that kind is pending; the checks below use a negative id to
     * avoid sending a second request for the same stage.
     */
    private int mScreennailRequestId = -1;
    private int mPictureRequestId = -1;

    /*
     * ViewHolder
     */
    @BindView(R.id.gallery_image) PictureView mPictureView;
    @BindView(R.id.gallery_image_progressbar) ProgressBar mProgressBar;
    private Unbinder mUnbinder;

    /*
     * Other
     */
    private static final int IMAGE_STATE_NONE = 0;
    /**
     * The states are ordered by quality, so comparisons such as mImageState <=
     * IMAGE_STATE_THUMBNAIL mean "nothing better than a thumbnail shown yet".
     */
    private static final int IMAGE_STATE_THUMBNAIL = 1;
    private static final int IMAGE_STATE_SCREENNAIL = 2;
    private static final int IMAGE_STATE_PICTURE = 3;
    private int mImageState = IMAGE_STATE_NONE;
    /**
     * Read on service connection to decide whether the full picture is requested at once or only
     * after onPageSelect.
     */
    private boolean mIsCurrentPage;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The key is resolved once here; mMedia stays null if the manager does not know it, and
        // every later step checks for that.
        mMedia = (ImageMedia) MediaManager.INSTANCE.get(getMediaKey());
    }

    @Override
    public View onInflateView(final LayoutInflater inflater,
                              final ViewGroup container,
                              final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_gallery_image, container, false);

        mUnbinder = ButterKnife.bind(this, view);

        // Starting at NONE makes the progress bar visible until a screennail arrives.
        setImageState(IMAGE_STATE_NONE);

        mPictureView.setListener(this);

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
        // These actions are broadcast for any media, so the receiver below filters them by key.
        filter.addAction("EVENT_THUMBNAIL_AVAILABLE");
        filter.addAction("EVENT_SCREENNAIL_AVAILABLE");
        filter.addAction("EVENT_JPEG_AVAILABLE");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(mReceiver, filter);

        /* Download thumbnail/screennail/picture */
        if (mMedia != null) {
            // The thumbnail stage is started with downloadMetadata; its result is awaited as
            // EVENT_THUMBNAIL_AVAILABLE.
            if (mImageState == IMAGE_STATE_NONE && mThumbnailRequestId < 0) {
                mThumbnailRequestId = cameraMediaService.downloadMetadata(mMedia);
            }

            if (mImageState <= IMAGE_STATE_THUMBNAIL && mScreennailRequestId < 0) {
                mScreennailRequestId = cameraMediaService.downloadScreennail(mMedia);
            }

            // Example: connecting while not the current page with state NONE sends the thumbnail
            // and screennail requests only; the picture waits for onPageSelect.
            if (mImageState <= IMAGE_STATE_SCREENNAIL && mPictureRequestId < 0 && mIsCurrentPage) {
                mPictureRequestId = cameraMediaService.downloadPicture(mMedia);
            }

        } else {
            // Unknown media still gets NONE so the progress bar stays shown.
            setImageState(IMAGE_STATE_NONE);
        }
    }

    @Override
    public void onCameraMediaServiceDisconnected(CameraMediaService cameraMediaService) {

        /* Cancel requests */
        if (mPictureRequestId >= 0) {
            // Each id is reset after cancelling so a later reconnection requests the stages not
            // yet reached again.
            cameraMediaService.cancelRequest(mPictureRequestId);
            mPictureRequestId = -1;
        }

        if (mScreennailRequestId >= 0) {
            cameraMediaService.cancelRequest(mScreennailRequestId);
            mScreennailRequestId = -1;
        }

        if (mThumbnailRequestId >= 0) {
            cameraMediaService.cancelRequest(mThumbnailRequestId);
            mThumbnailRequestId = -1;
        }

        /* Unregister receiver */
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(mReceiver);

        // The receiver is unregistered before the base class handles the disconnection, mirroring
        // the order of registration in onCameraMediaServiceConnected.
        super.onCameraMediaServiceDisconnected(cameraMediaService);
    }

    @Override
    public void onPageSelect() {
        final CameraMediaService cameraMediaService = getCameraMediaService();

        if (cameraMediaService != null && mMedia != null) {
            // If the service is not connected yet, nothing is sent here; the flag set below makes
            // onCameraMediaServiceConnected request the picture instead.
            if (mImageState <= IMAGE_STATE_SCREENNAIL && mPictureRequestId < 0) {
                mPictureRequestId = cameraMediaService.downloadPicture(mMedia);
            }
        }

        mIsCurrentPage = true;
    }

    @Override
    public void onPageDeselect() {
        mIsCurrentPage = false;

        final CameraMediaService cameraMediaService = getCameraMediaService();

        if (cameraMediaService != null) {
            // Only the full picture is cancelled; pending thumbnail and screennail requests keep
            // running for the neighbouring page.
            if (mPictureRequestId >= 0) {
                cameraMediaService.cancelRequest(mPictureRequestId);
                mPictureRequestId = -1;
            }
        }

        // mPictureView is null once the bindings have been cleared in onDestroyView.
        if (mPictureView != null) {
            if (mImageState == IMAGE_STATE_PICTURE) {
                // Releasing the full bytes and returning to SCREENNAIL state makes a later
                // onPageSelect download the picture again.
                mPictureView.setPictureBytes(null, 0);
                setImageState(IMAGE_STATE_SCREENNAIL);
            }

            mPictureView.resetZoom();
        }
    }

    @Override
    public Media.Key getMediaKey() {
        return getArguments().getParcelable("ARG_MEDIA_KEY");
    }

    @Override
    public void onSingleTapConfirmed() {
        // Taps are forwarded only when a listener has been set on mOnTapListener.
        if (mOnTapListener != null) {
            mOnTapListener.onTap();
        }
    }

    private void setImageState(final int state) {
        // Example: NONE (0) and THUMBNAIL (1) are below SCREENNAIL (2), so the bar is shown;
        // SCREENNAIL and PICTURE hide it.
        mProgressBar.setVisibility(state < IMAGE_STATE_SCREENNAIL
                ? View.VISIBLE : View.GONE);

        mImageState = state;
    }

    /**
     * Broadcast receiver: register to receive thumbnail/screennail/picture ready broadcasts.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            switch (intent.getAction()) {
                case "EVENT_THUMBNAIL_AVAILABLE":
                    final Media.Key thumbnailKey = intent.getParcelableExtra("EXTRA_MEDIA_KEY");
                    // Every page registers for the same actions, so only a broadcast whose
                    // EXTRA_MEDIA_KEY equals this page's key updates the view.
                    if (mMedia != null && mMedia.getKey().equals(thumbnailKey)) {
                        mPictureView.setPreviewBitmap(mMedia.getThumbnailBitmap(), mMedia.getRotationAngle());
                        setImageState(IMAGE_STATE_THUMBNAIL);
                        mThumbnailRequestId = -1;
                    }
                    break;

                case "EVENT_SCREENNAIL_AVAILABLE":
                    final Media.Key screennailKey = intent.getParcelableExtra("EXTRA_MEDIA_KEY");
                    if (mMedia != null && mMedia.getKey().equals(screennailKey)) {
                        mPictureView.setPreviewBitmap(mMedia.getScreennailBitmap(), mMedia.getRotationAngle());
                        setImageState(IMAGE_STATE_SCREENNAIL);
                        mScreennailRequestId = -1;
                    }
                    break;

                case "EVENT_JPEG_AVAILABLE":
                    final Media.Key pictureKey = intent.getParcelableExtra("EXTRA_MEDIA_KEY");
                    if (mMedia != null && mMedia.getKey().equals(pictureKey)) {
                        mPictureView.setPictureBytes(mMedia.getImageBytes(), mMedia.getRotationAngle());
                        // Reaching PICTURE stops onPageSelect and reconnection from requesting the
                        // picture again.
                        setImageState(IMAGE_STATE_PICTURE);
                        mPictureRequestId = -1;
                    }
                    break;

                default:
                    /* Not implemented */
                    break;
            }
        }
    };
}
