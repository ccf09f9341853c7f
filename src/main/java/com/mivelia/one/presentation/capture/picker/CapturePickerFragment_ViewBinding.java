/*
 * Binds each view field of CapturePickerFragment to the view with its id under the given root, and
 * unbind sets those fields back to null. Each lookup is required, so a missing view, or one of the
 * wrong type, fails at bind time with an error naming the field.
 */
package com.mivelia.one.presentation.capture.picker;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class CapturePickerFragment_ViewBinding implements Unbinder {
    /**
     * Held until unbind; null marks the bindings as cleared.
     */
    private CapturePickerFragment target;

    public CapturePickerFragment_ViewBinding(CapturePickerFragment target, View source) {
        this.target = target;

        target.mFrame = Utils.findRequiredView(source, R.id.capture_picker_frame, "field 'mFrame'");
        target.mCapturePicker = Utils.findRequiredViewAsType(source, R.id.capture_picker_view, "field 'mCapturePicker'", CapturePicker.class);
        target.mFrameTopIcon = Utils.findRequiredViewAsType(source, R.id.capture_picker_frame_top_icon, "field 'mFrameTopIcon'", ImageView.class);
        target.mFrameBottomIcon = Utils.findRequiredViewAsType(source, R.id.capture_picker_frame_bottom_icon, "field 'mFrameBottomIcon'", ImageView.class);
        target.mMfFrame = Utils.findRequiredView(source, R.id.focus_picker_frame, "field 'mMfFrame'");
        target.mMfPicker = Utils.findRequiredViewAsType(source, R.id.capture_mf_picker, "field 'mMfPicker'", FocusPicker.class);
        target.mMfHyperfocalButton = Utils.findRequiredViewAsType(source, R.id.focus_picker_hyperfocal_icon, "field 'mMfHyperfocalButton'", ImageView.class);
        target.mMfMacroButton = Utils.findRequiredViewAsType(source, R.id.focus_picker_macro_icon, "field 'mMfMacroButton'", ImageView.class);
    }

    @Override
    public void unbind() {
        CapturePickerFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Once these are null, the fragment's null checks on mFrame and mMfFrame stop late
        // animation ends and events from touching removed views.
        target.mFrame = null;
        target.mCapturePicker = null;
        target.mFrameTopIcon = null;
        target.mFrameBottomIcon = null;
        target.mMfFrame = null;
        target.mMfPicker = null;
        target.mMfHyperfocalButton = null;
        target.mMfMacroButton = null;
    }
}
