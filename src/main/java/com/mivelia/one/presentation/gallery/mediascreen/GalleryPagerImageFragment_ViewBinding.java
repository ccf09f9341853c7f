/*
 * Connects the two views of fragment_gallery_image to GalleryPagerImageFragment's bound fields and
 * clears them again on unbind.
 */
package com.mivelia.one.presentation.gallery.mediascreen;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;
import com.mivelia.one.presentation.gallery.mediascreen.pictureview.PictureView;

public class GalleryPagerImageFragment_ViewBinding implements Unbinder {
    private GalleryPagerImageFragment target;

    public GalleryPagerImageFragment_ViewBinding(GalleryPagerImageFragment target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the layout lacks the id or holds
        // another view type.
        target.mPictureView = Utils.findRequiredViewAsType(source, R.id.gallery_image, "field 'mPictureView'", PictureView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.gallery_image_progressbar, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        GalleryPagerImageFragment target = this.target;
        // A second unbind is refused, so each binding can be cleared only once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPictureView = null;
        target.mProgressBar = null;
    }
}
