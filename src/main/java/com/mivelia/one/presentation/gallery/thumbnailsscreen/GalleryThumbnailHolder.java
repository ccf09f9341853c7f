/*
 * Holds one grid cell's thumbnail image and video badge, and records whether a thumbnail result
 * has been applied so the binder can skip cells that already have one; clearing restores the
 * placeholder drawable and resets that flag.
 */
package com.mivelia.one.presentation.gallery.thumbnailsscreen;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mivelia.one.R;
import com.mivelia.one.presentation.utils.UiUtils;

class GalleryThumbnailHolder extends RecyclerView.ViewHolder {

    private final ImageView mThumbnailView;

    private final ImageView mVideoIcon;

    private boolean mIsSet = false;

    /**
     * Id of the pending thumbnail request for this cell, or -1 when none is tracked; the binder
     * sets it and the recycle handler cancels and resets it.
     */
    int downloadRequestId = -1;

    GalleryThumbnailHolder(View itemView) {
        super(itemView);
        mThumbnailView = itemView.findViewById(R.id.gallery_thumbnail_placeholder);
        mVideoIcon = itemView.findViewById(R.id.gallery_thumbnail_video_icon);
    }

    void setBitmap(Bitmap bitmap, int orientation) {
        if (bitmap != null) {
            mThumbnailView.setImageBitmap(UiUtils.cropAndRotateBitmap(bitmap, orientation));
        } else {
            clearBitmap();
        }
        // Set even when the bitmap was null, so isSet() means a result arrived, not that an image
        // is shown.
        mIsSet = true;
    }

    void clearBitmap() {
        mThumbnailView.setImageResource(R.drawable.medias_white_f4_circle_placeholder);
        mIsSet = false;
    }

    boolean isSet() {
        return mIsSet;
    }

    void setIsVideo(boolean isVideo) {
        if (isVideo) {
            mVideoIcon.setVisibility(View.VISIBLE);
        } else {
            mVideoIcon.setVisibility(View.GONE);
        }
    }

}
