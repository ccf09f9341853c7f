/*
 * Binds the shutter progress bar into ShutterFragment and clears it on unbind; binding throws if
 * the view is missing or is not a ProgressBar.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class ShutterFragment_ViewBinding implements Unbinder {
    private ShutterFragment target;

    public ShutterFragment_ViewBinding(ShutterFragment target, View source) {
        this.target = target;

        target.mShutterProgressBar = Utils.findRequiredViewAsType(source, R.id.capture_shutter_progressbar, "field 'mShutterProgressBar'", ProgressBar.class);
    }

    public void unbind() {
        ShutterFragment target = this.target;
        // Unbinding twice throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mShutterProgressBar = null;
    }
}
