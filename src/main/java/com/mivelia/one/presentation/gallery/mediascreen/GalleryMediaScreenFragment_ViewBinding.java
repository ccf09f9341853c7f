/*
 * Connects GalleryMediaScreenFragment's annotated fields and click handlers to the inflated
 * layout. The constructor looks up each required view by id, casts it into the matching field, and
 * attaches debounced click listeners that call onShareButton, onDownloadButton and onDeleteButton;
 * it also loads the spinner animation from resources. unbind nulls the fragment's view fields,
 * removes those click listeners, and refuses a second call. The fragment keeps the Unbinder
 * returned by ButterKnife.bind and calls unbind in onDestroyView.
 */
package com.mivelia.one.presentation.gallery.mediascreen;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class GalleryMediaScreenFragment_ViewBinding implements Unbinder
{
    private GalleryMediaScreenFragment target;

    /**
     * Clickable views are kept here so unbind can remove their listeners after the fragment's own
     * fields are nulled.
     */
    private View view2131296503;
    private View view2131296499;
    private View view2131296498;

    public GalleryMediaScreenFragment_ViewBinding (final GalleryMediaScreenFragment target, View source)
    {
        this.target = target;

        View view;
        // A missing view or a wrong type fails with the quoted field description, naming the field
        // in the error.
        target.mViewPager = Utils.findRequiredViewAsType(source,
                R.id.gallery_media_view_pager,
                "field 'mViewPager'",
                HackyViewPager.class);
        view = Utils.findRequiredView(source,
                R.id.gallery_media_share_button,
                "field 'mShareButton' and method 'onShareButton'");
        target.mShareButton = Utils.castView(view,
                R.id.gallery_media_share_button,
                "field 'mShareButton'",
                ImageButton.class);
        view2131296503 = view;
        // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not start
        // two downloads or open two dialogs.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick (View clickedView)
            {
                target.onShareButton();
            }
        });
        view = Utils.findRequiredView(source,
                R.id.gallery_media_download_button,
                "field 'mDownloadButton' and method 'onDownloadButton'");
        target.mDownloadButton = Utils.castView(view,
                R.id.gallery_media_download_button,
                "field 'mDownloadButton'",
                ImageButton.class);
        view2131296499 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick (View clickedView)
            {
                target.onDownloadButton();
            }
        });
        view = Utils.findRequiredView(source,
                R.id.gallery_media_delete_button,
                "field 'mDeleteButton' and method 'onDeleteButton'");
        target.mDeleteButton = Utils.castView(view,
                R.id.gallery_media_delete_button,
                "field 'mDeleteButton'",
                ImageButton.class);
        view2131296498 = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick (View clickedView)
            {
                target.onDeleteButton();
            }
        });
        target.mShareSpinner = Utils.findRequiredViewAsType(source,
                R.id.gallery_media_share_spinner,
                "field 'mShareSpinner'",
                ImageButton.class);
        target.mDownloadSpinner = Utils.findRequiredViewAsType(source,
                R.id.gallery_media_download_spinner,
                "field 'mDownloadSpinner'",
                ImageButton.class);
        target.mOverlay = Utils.findRequiredView(source,
                R.id.gallery_media_overlay,
                "field 'mOverlay'");
        // The animation is loaded from resources rather than found in the layout, and unbind does
        // not clear this field.
        target.mSpinnerAnimation = AnimationUtils.loadAnimation(source.getContext(),
                R.anim.spinner_rotation);
    }

    @Override
    public void unbind ()
    {
        GalleryMediaScreenFragment target = this.target;
        // A second unbind throws IllegalStateException because target was nulled by the first.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mShareButton = null;
        target.mDownloadButton = null;
        target.mDeleteButton = null;
        target.mShareSpinner = null;
        target.mDownloadSpinner = null;
        target.mOverlay = null;

        // Listeners are removed through the stored views, since the fragment's button fields are
        // already null.
        view2131296503.setOnClickListener(null);
        view2131296503 = null;
        view2131296499.setOnClickListener(null);
        view2131296499 = null;
        view2131296498.setOnClickListener(null);
        view2131296498 = null;
    }
}
