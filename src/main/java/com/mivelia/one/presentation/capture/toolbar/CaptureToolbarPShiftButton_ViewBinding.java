/*
 * Binds the three children of CaptureToolbarPShiftButton to its fields and clears them again on
 * unbind. The view passed in is the button itself, since it binds against its own inflated layout.
 */
package com.mivelia.one.presentation.capture.toolbar;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class CaptureToolbarPShiftButton_ViewBinding implements Unbinder {
    private CaptureToolbarPShiftButton target;

    public CaptureToolbarPShiftButton_ViewBinding(CaptureToolbarPShiftButton target, View view) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has the wrong class, so the button
        // cannot be built with a null child.
        target.mShutterSpeedButton = Utils.findRequiredViewAsType(view, R.id.capture_toolbar_p_shift_speed_button, "field 'mShutterSpeedButton'", CaptureToolbarButton.class);
        target.mApertureButton = Utils.findRequiredViewAsType(view, R.id.capture_toolbar_p_shift_aperture_button, "field 'mApertureButton'", CaptureToolbarButton.class);
        target.mLinkImageView = Utils.findRequiredViewAsType(view, R.id.toolbar_button_image_view_link, "field 'mLinkImageView'", ImageView.class);
    }

    public void unbind() {
        CaptureToolbarPShiftButton target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mShutterSpeedButton = null;
        target.mApertureButton = null;
        target.mLinkImageView = null;
    }
}
