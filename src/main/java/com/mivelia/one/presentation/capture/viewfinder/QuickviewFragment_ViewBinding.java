/*
 * Binds the quickview image view into QuickviewFragment and clears it on unbind; binding throws if
 * the layout lacks the view or it is not an ImageView.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class QuickviewFragment_ViewBinding implements Unbinder {
    private QuickviewFragment target;

    public QuickviewFragment_ViewBinding(QuickviewFragment target, View source) {
        this.target = target;

        target.mQuickviewImageView = Utils.findRequiredViewAsType(source, R.id.capture_quickview_image, "field 'mQuickviewImageView'", ImageView.class);
    }

    public void unbind() {
        QuickviewFragment target = this.target;
        // Unbinding twice throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mQuickviewImageView = null;
    }
}
