/*
 * Binds an array of media keys to thumbnail holders and forwards bind, recycle and click events to
 * a single listener, which does the actual loading. Each item's stable id comes from its key's
 * hash. Each view carries its holder as a tag, so the one shared click handler can find which cell
 * was tapped.
 */
package com.mivelia.one.presentation.gallery.thumbnailsscreen;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivelia.infrastructure.medias.Media;
import com.mivelia.one.R;

/**
 * Adapter binding media keys to thumbnail holders.
 */
class MediaRecyclerAdapter extends RecyclerView.Adapter<GalleryThumbnailHolder>
        implements View.OnClickListener {

    /**
     * Null until setMediaKeys is first called; the item count is then 0, so no position is bound.
     */
    private Media.Key[] mMediaKeys;

    private final Listener mListener;

    MediaRecyclerAdapter(Listener listener) {
        mListener = listener;
        setHasStableIds(true);
    }

    @Override
    public GalleryThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_gallery_media_item, parent, false);
        view.setOnClickListener(this);

        GalleryThumbnailHolder holder = new GalleryThumbnailHolder(view);
        // The tag links a clicked view back to its holder in onClick.
        view.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(GalleryThumbnailHolder holder, int position) {
        if (mListener != null) {
            mListener.onItemBind(holder, position, mMediaKeys[position]);
        }
    }

    @Override
    public int getItemCount() {
        return mMediaKeys == null ? 0 : mMediaKeys.length;
    }

    @Override
    public long getItemId(int position) {
        return mMediaKeys[position].hashCode();
    }

    @Override
    public void onViewRecycled(GalleryThumbnailHolder holder) {
        if (mListener != null) {
            mListener.onItemRecycle(holder);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            GalleryThumbnailHolder holder = (GalleryThumbnailHolder) v.getTag();
            mListener.onItemClick(holder);
        }
    }

    void setMediaKeys(Media.Key[] mediaKeys) {
        mMediaKeys = mediaKeys;
        // The array is kept as passed and every item is refreshed, which rebinds visible cells
        // through onItemBind.
        notifyDataSetChanged();
    }

    public interface Listener {

        void onItemBind(GalleryThumbnailHolder holder, int position, Media.Key mediaKey);

        void onItemRecycle(GalleryThumbnailHolder holder);

        void onItemClick(GalleryThumbnailHolder holder);

    }

}
