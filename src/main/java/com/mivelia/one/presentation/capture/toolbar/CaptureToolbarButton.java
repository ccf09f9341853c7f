/*
 * Displays one capture parameter as text, an icon, or both by inflating one of four layouts into
 * itself and keeping references to the child views that layout contains. setCaptureParameter picks
 * the frame or user representation, maps it to a layout, swaps layouts through setConfiguration
 * only when the layout changes, and then fills in the text and icon. Enabled and selected states
 * are forwarded to the child views both when they are set and when a new layout is bound, so a
 * layout swap never loses them. setShowMode only affects the next setCaptureParameter call.
 */
package com.mivelia.one.presentation.capture.toolbar;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivelia.one.R;
import com.mivelia.one.presentation.utils.camera.CaptureParameter;

/**
 * Toolbar button that swaps between inflated layouts to show a capture parameter as text, icon, or
 * both. Layout view_toolbar_button_auto is the only one that binds the auto text view and is used
 * whenever the parameter is auto.
 */
public class CaptureToolbarButton extends ConstraintLayout {

    private ImageView mImageView;
    private TextView mTextView;
    private TextView mAutoTextView;

    // 0 shows the user parameter, 1 shows the frame parameter
    private int mShowMode = 0;
    /**
     * Representation passed in by the last setCaptureParameter call, possibly null; returned as is
     * by getCaptureParameterRepresentation.
     */
    private CaptureParameter.Representation mCaptureParameterRepresentation;

    // Layout resource currently inflated, -1 when none
    private int mConfiguration = -1;

    public CaptureToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Only horizontal padding is applied, taken from the medium padding dimension; vertical
        // padding is zero.
        int padding = (int) getResources().getDimension(R.dimen.padding_medium);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Child views exist only once a layout that binds them has been inflated, hence the null
        // checks; each bound child mirrors the container's enabled state so its state-based
        // styling follows.
        if (mImageView != null) {
            mImageView.setEnabled(enabled);
        }

        if (mTextView != null) {
            mTextView.setEnabled(enabled);
        }

        if (mAutoTextView != null) {
            mAutoTextView.setEnabled(enabled);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Selection is forwarded the same way, so the fragment's selection toggling reaches the
        // visible text and icon.
        if (mImageView != null) {
            mImageView.setSelected(selected);
        }

        if (mTextView != null) {
            mTextView.setSelected(selected);
        }

        if (mAutoTextView != null) {
            mAutoTextView.setSelected(selected);
        }
    }

    public void setShowMode(int showMode) {
        mShowMode = showMode;
    }

    public void setCaptureParameter(CaptureParameter captureParameter) {
        boolean isAuto = captureParameter.isAuto();
        // An auto parameter always shows the frame representation regardless of show mode;
        // otherwise show mode 1 picks frame and 0 picks user. Example: show mode 0 and not auto
        // gives the user representation.
        CaptureParameter.Representation representation = isAuto || mShowMode == 1
                ? captureParameter.getFrameParamRepresentation()
                : captureParameter.getUserParamRepresentation();

        // An auto parameter always uses the auto layout, even when the representation's type would
        // map to a different one.
        setConfiguration(isAuto ? R.layout.view_toolbar_button_auto : getConfigurationFromRepresentation(representation));

        // A null representation writes nothing; when not auto it also maps to -1, so the button is
        // left with no children.
        if (representation != null) {
            if (mConfiguration == R.layout.view_toolbar_button_text
                    || mConfiguration == R.layout.view_toolbar_button_icon_text
                    || mConfiguration == R.layout.view_toolbar_button_auto) {
                // HTML-flagged representations are set through their CharSequence form, all others
                // through the plain string.
                if (representation.isHtmlString()) {
                    mTextView.setText(representation.getCharSequence());
                } else {
                    mTextView.setText(representation.getString());
                }
            }

            if (mConfiguration == R.layout.view_toolbar_button_icon
                    || mConfiguration == R.layout.view_toolbar_button_icon_text
                    || mConfiguration == R.layout.view_toolbar_button_auto) {
                mImageView.setImageResource(representation.getIcon());
            }
        }

        mCaptureParameterRepresentation = representation;
    }

    public CaptureParameter.Representation getCaptureParameterRepresentation() {
        return mCaptureParameterRepresentation;
    }

    private void setConfiguration(int layoutId) {
        // Re-applying the current layout returns early, so an unchanged configuration keeps its
        // views and is not inflated again on every update.
        if (layoutId == mConfiguration) {
            return;
        }

        // Old children are removed even when the new id is -1, which leaves the button empty.
        removeAllViews();

        // Inflate the new configuration
        if (layoutId != -1) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflating with this as the parent attaches the layout's children directly to the
            // button.
            inflater.inflate(layoutId, this);
        }

        // Update views and bindings
        if (layoutId == R.layout.view_toolbar_button_text
                || layoutId == R.layout.view_toolbar_button_icon_text
                || layoutId == R.layout.view_toolbar_button_auto) {
            mTextView = findViewById(R.id.toolbar_button_text_view);
            // New views take the container's current enabled and selected state, because
            // setEnabled and setSelected only reach the views that were bound when they ran.
            mTextView.setEnabled(isEnabled());
            mTextView.setSelected(isSelected());
        }

        if (layoutId == R.layout.view_toolbar_button_icon
                || layoutId == R.layout.view_toolbar_button_icon_text
                || layoutId == R.layout.view_toolbar_button_auto) {
            mImageView = findViewById(R.id.toolbar_button_image_view);
            mImageView.setEnabled(isEnabled());
            mImageView.setSelected(isSelected());
        }

        if (layoutId == R.layout.view_toolbar_button_auto) {
            mAutoTextView = findViewById(R.id.toolbar_button_auto_text_view);
            mAutoTextView.setEnabled(isEnabled());
            mAutoTextView.setSelected(isSelected());
        }

        // Recorded only after binding so that setCaptureParameter can tell which views the current
        // layout provides.
        mConfiguration = layoutId;
    }

    private static int getConfigurationFromRepresentation(CaptureParameter.Representation representation) {
        // Type 0 maps to text, 1 to icon, 2 to icon plus text; a null representation or any other
        // type gives -1, meaning no layout.
        if (representation == null) {
            return -1;
        }

        switch (representation.getType()) {
            case 0:
                return R.layout.view_toolbar_button_text;
            case 1:
                return R.layout.view_toolbar_button_icon;
            case 2:
                return R.layout.view_toolbar_button_icon_text;
            default:
                return -1;
        }
    }

}
