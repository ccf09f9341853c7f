/*
 * Connects the image view and play button of fragment_gallery_video to GalleryPagerVideoFragment's
 * fields and routes their clicks to onThumbnailClick and onPlayButton. The clicked views are kept
 * in their own fields so unbind can remove the listeners after the fragment's fields have been
 * cleared.
 */
package com.mivelia.one.presentation.gallery.mediascreen;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class GalleryPagerVideoFragment_ViewBinding implements Unbinder {
    private GalleryPagerVideoFragment target;
    private View videoClickView;
    private View playButtonView;

    public GalleryPagerVideoFragment_ViewBinding(final GalleryPagerVideoFragment target,
                                                 View source) {
        this.target = target;

        View v;

        // The lookup fails with a message naming both the field and the click method if the id is
        // missing.
        v = Utils.findRequiredView(source, R.id.gallery_video, "field 'mVideoView' and method 'onThumbnailClick'");
        target.mVideoView = Utils.castView(v, R.id.gallery_video, "field 'mVideoView'", ImageView.class);
        videoClickView = v;
        // DebouncingOnClickListener ignores a click that comes right after another one, so a quick
        // double tap does not open the player twice.
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onThumbnailClick();
            }
        });
        v = Utils.findRequiredView(source, R.id.gallery_video_play_button, "field 'mPlayButton' and method 'onPlayButton'");
        target.mPlayButton = Utils.castView(v, R.id.gallery_video_play_button, "field 'mPlayButton'", ImageButton.class);
        playButtonView = v;
        v.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPlayButton();
            }
        });
    }

    @Override
    public void unbind() {
        GalleryPagerVideoFragment target = this.target;
        // A second unbind is refused, so the listeners are removed exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mVideoView = null;
        target.mPlayButton = null;

        // Removing the listeners stops the views from calling into the fragment after unbind.
        videoClickView.setOnClickListener(null);
        videoClickView = null;
        playButtonView.setOnClickListener(null);
        playButtonView = null;
    }
}
