/*
 * Shows the filtered media as a five-column grid of thumbnails and reports taps to the hosting
 * activity by adapter position. The media list is loaded only once the camera media service
 * connects, and a local broadcast receiver for list changes is registered at the same time. The
 * starting scroll position from the arguments is applied then and cleared, so a later reconnect
 * keeps the user's place. As cells bind, the fragment asks the service for each item's metadata
 * and tracks the request ids. It cancels one request when its cell is recycled and all of them
 * when the service disconnects.
 */
package com.mivelia.one.presentation.gallery.thumbnailsscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivelia.infrastructure.camera.CameraMediaService;
import com.mivelia.infrastructure.medias.Media;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.infrastructure.medias.requests.MediaRequest;
import com.mivelia.infrastructure.medias.requests.SimpleMediaRequestListener;
import com.mivelia.one.R;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.gallery.GalleryMediaFilter;

import java.util.ArrayList;

/**
 * This fragment displays the filtered medias with only thumbnails.
 * When the user clicks on a thumbnail, it notifies its listener.
 *
 * Only attach this fragment to an activity implementing the {@link Listener} interface.
 */
public class GalleryThumbnailsScreenFragment extends BaseFragment
        implements MediaRecyclerAdapter.Listener {

    /**
     * Argument key for the initial scroll position; removed from the arguments after its first
     * use.
     */
    private static final String ARG_CURRENT_POSITION = "ARG_CURRENT_POSITION";

    private RecyclerView mGridView;

    private RecyclerView.LayoutManager mLayoutManager;

    private MediaRecyclerAdapter mGridAdapter;

    private Listener mListener;

    /**
     * Ids of thumbnail requests still pending with the media service, cancelled together on
     * disconnect; an id is added on bind and removed on recycle.
     */
    private final ArrayList<Integer> mThumbnailRequestIds = new ArrayList<>();

    private static final String EVENT_MEDIA_LIST_CHANGE = "EVENT_MEDIA_LIST_CHANGE";

    /**
     * Callbacks for {@link GalleryThumbnailsScreenFragment} onItemClick events.
     */
    public interface Listener {

        /**
         * Callback for when an item has been selected.
         *
         * @param position The position of the media item been selected.
         */
        void onThumbnailClick(int position);
    }

    /**
     * Create a new instance of {@link GalleryThumbnailsScreenFragment}.
     *
     * @param currentPosition Position of the current media in the gallery
     * @return The newly created fragment
     */
    public static GalleryThumbnailsScreenFragment newInstance(int currentPosition) {
        GalleryThumbnailsScreenFragment fragment = new GalleryThumbnailsScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CURRENT_POSITION, currentPosition);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any context that does not implement Listener is rejected here, so onItemClick can
            // rely on mListener being set.
            mListener = (Listener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement GalleryThumbnailsScreenFragment.Listener");
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mGridView = (RecyclerView) inflater.inflate(
                R.layout.fragment_gallery_thumbnails, container, false);

        // The grid's own size does not depend on the adapter contents, so item changes need no
        // relayout of the grid itself.
        mGridView.setHasFixedSize(true);

        int columnCount = 5;
        mLayoutManager = new GridLayoutManager(getContext(), columnCount);
        mGridView.setLayoutManager(mLayoutManager);

        mGridAdapter = new MediaRecyclerAdapter(this);
        mGridView.setAdapter(mGridAdapter);

        return mGridView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and layout manager unlinks them from the discarded view; the
        // fields are nulled so the fragment keeps no reference to the old grid.
        mGridView.setAdapter(null);
        mGridView.setLayoutManager(null);
        mGridView = null;
        mLayoutManager = null;
        mGridAdapter = null;

        super.onDestroyView();
    }

    @Override
    public void onCameraMediaServiceConnected(CameraMediaService cameraMediaService) {
        super.onCameraMediaServiceConnected(cameraMediaService);

        IntentFilter filter = new IntentFilter();
        filter.addAction(EVENT_MEDIA_LIST_CHANGE);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mReceiver, filter);

        // Keys must be in the adapter before setCurrentPosition runs, because it checks the
        // position against the item count.
        updateMediaList();

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_CURRENT_POSITION)) {
            setCurrentPosition(args.getInt(ARG_CURRENT_POSITION));
            // Clearing the arguments makes the initial position apply only on the first
            // connection.
            args.clear();
        }
    }

    @Override
    public void onCameraMediaServiceDisconnected(CameraMediaService cameraMediaService) {
        // Cancel all thumbnail requests.
        for (Integer requestId : mThumbnailRequestIds) {
            cameraMediaService.cancelRequest(requestId);
        }
        mThumbnailRequestIds.clear();
        // Pairs with the registration in onCameraMediaServiceConnected, so list changes are only
        // handled while the service is bound.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);

        super.onCameraMediaServiceDisconnected(cameraMediaService);
    }

    @Override
    public void onItemBind(final GalleryThumbnailHolder holder, final int position, Media.Key key) {
        final CameraMediaService mediaService = getCameraMediaService();
        // Without the service nothing can be requested; a holder that already received a result
        // keeps it.
        if (mediaService == null || holder.isSet()) {
            return;
        }

        Media media = MediaManager.INSTANCE.get(key);
        if (media == null) {
            return;
        }

        // Holders are reused across items, so the badge is set on each bind that passes the checks
        // above.
        holder.setIsVideo(media.getKey().getMediaType() == Media.MediaType.VIDEO);

        // Request the thumbnail.
        holder.downloadRequestId = mediaService.downloadMetadata(
                media,
                new SimpleMediaRequestListener() {
                    @Override
                    public void onSuccess(MediaRequest request) {
                        // Set the thumbnail only if the index is correct.
                        if (holder.getAdapterPosition() == position) {
                            // The holder may be rebound before the request finishes, e.g. bound
                            // for position 3, then scrolled away and reused for position 17; the
                            // late result for 3 is then dropped.
                            holder.setBitmap(media.getThumbnailBitmap(), media.getRotationAngle());
                        }
                    }
                });

        // An id is tracked only while the service still holds it as a request; otherwise -1 tells
        // onItemRecycle there is nothing to cancel.
        if (mediaService.hasRequest(holder.downloadRequestId)) {
            mThumbnailRequestIds.add(holder.downloadRequestId);
        }
        else {
            // No pending request to track.
            holder.downloadRequestId = -1;
        }
    }

    @Override
    public void onItemClick(GalleryThumbnailHolder holder) {
        // Uses the holder's current adapter position, not the one it was bound with.
        mListener.onThumbnailClick(holder.getAdapterPosition());
    }

    @Override
    public void onItemRecycle(GalleryThumbnailHolder holder) {
        // Clearing also resets isSet(), so the next bind of this holder issues a fresh request.
        holder.clearBitmap();

        if (holder.downloadRequestId >= 0) {
            CameraMediaService mediaService = getCameraMediaService();
            if (mediaService != null) {
                mediaService.cancelRequest(holder.downloadRequestId);
            }
            // The Integer cast selects remove(Object); with a plain int, remove would treat the id
            // as a list index.
            mThumbnailRequestIds.remove((Integer) holder.downloadRequestId);
            holder.downloadRequestId = -1;
        }
    }

    /**
     * Move the list to the media at indicated position.
     */
    private void setCurrentPosition(int currentPosition) {
        // Example: with 20 items, position 7 scrolls to 7, while 25 or -1 scroll to item 19; with
        // no items nothing happens.
        int itemCount = mGridAdapter.getItemCount();
        if (itemCount > 0) {
            if (currentPosition >= 0 && currentPosition < itemCount) {
                mGridView.scrollToPosition(currentPosition);
            }
            else {
                // Out of range: fall back to the last item.
                mGridView.scrollToPosition(itemCount - 1);
            }
        }
    }

    /**
     * Update the medias to display.
     */
    private void updateMediaList() {
        // Get all keys.
        Media.Key[] keys = MediaManager.INSTANCE.getKeys();

        // Apply filter to displayable keys.
        keys = GalleryMediaFilter.INSTANCE.filterKeys(keys);

        // Push to adapter.
        mGridAdapter.setMediaKeys(keys);
    }

    /**
     * Reloads the grid whenever an EVENT_MEDIA_LIST_CHANGE local broadcast arrives; it is
     * registered only between service connection and disconnection.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case EVENT_MEDIA_LIST_CHANGE:
                    updateMediaList();
                    break;
            }
        }
    };

    @Override
    protected String getLogTag() {
        return "GalleryThumbnailsScreenFragment";
    }

}
