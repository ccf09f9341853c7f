/*
 * Base for each page in the media pager: a page reports its media key, reacts when the pager
 * selects or deselects it, and forwards taps to the listener the media screen sets.
 */
package com.mivelia.one.presentation.gallery.mediascreen;

import com.mivelia.infrastructure.medias.Media;
import com.mivelia.one.base.BaseFragment;

public abstract class GalleryPagerFragment extends BaseFragment
{
    /**
     * Null until the media screen selects this page and calls setOnTapListener.
     */
    protected OnTapListener mOnTapListener;

    public abstract Media.Key getMediaKey ();

    public abstract void onPageSelect ();

    public abstract void onPageDeselect ();

    public void setOnTapListener (final OnTapListener onTapListener)
    {
        mOnTapListener = onTapListener;
    }
}
