/*
 * Assigns FirmwareUpdateFragment's annotated fields from the inflated layout and routes update
 * button clicks to onUpdateButton. unbind undoes all of this. ButterKnife.bind creates an instance
 * in onInflateView, and onDestroyView calls its unbind.
 */
package com.mivelia.one.presentation.appmenu;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class FirmwareUpdateFragment_ViewBinding implements Unbinder {

    private FirmwareUpdateFragment target;

    /**
     * This view is kept so that unbind can detach the click listener from it.
     */
    private View updateButtonView;

    /**
     * Each lookup fails if its view is absent from the layout, and the string argument names the
     * field or method in that error. The fields have package access so that this class can assign
     * them.
     */
    public FirmwareUpdateFragment_ViewBinding(final FirmwareUpdateFragment target, View source) {
        this.target = target;

        target.mUpdateSwitcher = Utils.findRequiredViewAsType(source, R.id.firmware_update_view_switcher, "field 'mUpdateSwitcher'", ViewAnimator.class);
        updateButtonView = Utils.findRequiredView(source, R.id.firmware_update_update_button, "field 'mUpdateButton' and method 'onUpdateButton'");
        target.mUpdateButton = updateButtonView;
        // The debouncing listener drops a click that follows another too closely, so a quick
        // double tap does not start two copies.
        updateButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onUpdateButton();
            }
        });
        target.mProgressTextView = Utils.findRequiredViewAsType(source, R.id.firmware_update_copy_progress_text, "field 'mProgressTextView'", TextView.class);
        target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.firmware_update_error_text, "field 'mErrorTextView'", TextView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.firmware_update_scrollview, "field 'mScrollView'", ScrollView.class);
    }

    @Override
    public void unbind() {
        FirmwareUpdateFragment target = this.target;
        if (target != null) {
            this.target = null;

            target.mUpdateSwitcher = null;
            target.mUpdateButton = null;
            target.mProgressTextView = null;
            target.mErrorTextView = null;
            target.mScrollView = null;

            updateButtonView.setOnClickListener(null);
            updateButtonView = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }

}
