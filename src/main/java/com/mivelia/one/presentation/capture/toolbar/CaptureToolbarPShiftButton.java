/*
 * Compound toolbar button that combines a shutter-speed and an aperture button plus a link icon.
 * It inflates its own layout as children and binds them, and it forwards enabled and selected
 * state so all three parts render together. Callers supply exposure and aperture values through
 * two setters.
 */
package com.mivelia.one.presentation.capture.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mivelia.one.R;
import com.mivelia.one.presentation.utils.camera.CaptureParameter;

public class CaptureToolbarPShiftButton extends LinearLayout {
    @BindView(R.id.capture_toolbar_p_shift_speed_button)
    CaptureToolbarButton mShutterSpeedButton;
    @BindView(R.id.capture_toolbar_p_shift_aperture_button)
    CaptureToolbarButton mApertureButton;
    @BindView(R.id.toolbar_button_image_view_link)
    ImageView mLinkImageView;

    public CaptureToolbarPShiftButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout's views as children, so the bind below
        // can find them inside this view.
        inflater.inflate(R.layout.view_toolbar_button_pshift, this);

        // Binding must come before init(), which dereferences the bound children.
        ButterKnife.bind(this, this);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);
        // Both inner buttons get the same show mode so the pair looks alike.
        mShutterSpeedButton.setShowMode(1);
        mApertureButton.setShowMode(1);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children do not inherit enabled state from the parent, so it is copied to each one by
        // hand.
        mShutterSpeedButton.setEnabled(enabled);
        mApertureButton.setEnabled(enabled);
        mLinkImageView.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selected state is copied the same way, so the pair and the link icon highlight together.
        mShutterSpeedButton.setSelected(selected);
        mApertureButton.setSelected(selected);
        mLinkImageView.setSelected(selected);
    }

    public void setApertureParameter(CaptureParameter aperture) {
        // Only the aperture half changes; the shutter-speed half keeps its last parameter.
        mApertureButton.setCaptureParameter(aperture);
    }

    public void setExposureParameter(CaptureParameter exposure) {
        mShutterSpeedButton.setCaptureParameter(exposure);
    }
}
