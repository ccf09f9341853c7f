package com.mivelia.one.presentation.gallery.mediascreen;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivelia.infrastructure.medias.Media;

import java.util.Arrays;

/**
 * Pages over an array of media keys, one fragment type per media type.
 */
class MediaPagerAdapter extends FragmentPagerAdapter {

    private Media.Key[] mMediaKeys = null;

    MediaPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(final int position) {
        // The position must be below getCount().
        final Media.Key mediaKey = mMediaKeys[position];

        // A key the manager no longer knows still gets the page of its type, which shows no media,
        // until setMediaKeys drops it.
        switch (mediaKey.getMediaType()) {
            case IMAGE:
                return GalleryPagerImageFragment.newInstance(mediaKey);

            case VIDEO:
                return GalleryPagerVideoFragment.newInstance(mediaKey);

            default:
                throw new RuntimeException("Invalid media type: " + mediaKey.getMediaType());
        }
    }

    @Override
    public int getItemPosition(final Object object) {
        final GalleryPagerFragment fragment = (GalleryPagerFragment) object;

        // Get the position of the current media key in the media array.
        final int pos = Arrays.binarySearch(mMediaKeys, fragment.getMediaKey());
        /*
         * The media key is not in the array anymore: the page is dropped.
         */
        return pos >= 0 ? pos : POSITION_NONE;
    }

    @Override
    public long getItemId(final int position) {
        /*
         * The hash code of the media key serves as the item ID.
         */
        return mMediaKeys[position].hashCode();
    }

    @Override
    public int getCount() {
        // Before setMediaKeys the pager is empty.
        return (mMediaKeys == null) ? 0 : mMediaKeys.length;
    }

    void setMediaKeys(final Media.Key[] mediaKeys) {
        mMediaKeys = mediaKeys;

        // This makes the pager call getItemPosition again, which drops pages whose key is gone.
        notifyDataSetChanged();
    }

    Media.Key getMediaKey(final int position) {
        return mMediaKeys[position];
    }
}
