/*
 * Binds the fragment's annotated view fields and click methods to views in its inflated layout,
 * and undoes this in unbind. The constructor looks up each view by id, casts it to its field type
 * and assigns it. For the two buttons it also attaches debouncing listeners that call
 * onRetryButton and onCancelButton. Those button views are kept in fields so unbind can detach the
 * listeners. A binding can be unbound once; a second call throws IllegalStateException.
 */
package com.mivelia.one.presentation.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class WifiSsidChangedScreenFragment_ViewBinding implements Unbinder {
    private WifiSsidChangedScreenFragment target;

    /**
     * The retry button view, kept so unbind can remove its click listener.
     */
    private View view2131296790;

    /**
     * The cancel button view, kept for the same reason.
     */
    private View view2131296773;

    public WifiSsidChangedScreenFragment_ViewBinding(final WifiSsidChangedScreenFragment target,
                                                     View source) {
        this.target = target;

        View view;
        // The lookup fails with an exception naming the field if the id is missing from the layout
        // or the view has the wrong type.
        target.mConnectionTitle = Utils.findRequiredViewAsType(source, R.id.wifi_title_changed, "field 'mConnectionTitle'", TextView.class);
        target.mConnectionMessage = Utils.findRequiredViewAsType(source, R.id.wifi_message_changed, "field 'mConnectionMessage'", TextView.class);
        target.mConnectionImage = Utils.findRequiredViewAsType(source, R.id.wifi_image_changed, "field 'mConnectionImage'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.wifi_retry_button_changed, "field 'mRetryButton' and method 'onRetryButton'");
        target.mRetryButton = Utils.castView(view, R.id.wifi_retry_button_changed, "field 'mRetryButton'", Button.class);
        view2131296790 = view;
        // The debouncing listener drops rapid repeat taps, so a double tap calls onRetryButton
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRetryButton();
            }
        });
        view = Utils.findRequiredView(source, R.id.wifi_cancel_button_changed, "field 'mCancelButton' and method 'onCancelButton'");
        target.mCancelButton = Utils.castView(view, R.id.wifi_cancel_button_changed, "field 'mCancelButton'", Button.class);
        view2131296773 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCancelButton();
            }
        });
    }

    @Override
    public void unbind() {
        WifiSsidChangedScreenFragment target = this.target;
        // target is cleared first, which makes a second unbind throw instead of clearing the
        // fields twice.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the fragment's references to the destroyed view hierarchy.
        target.mConnectionTitle = null;
        target.mConnectionMessage = null;
        target.mConnectionImage = null;
        target.mRetryButton = null;
        target.mCancelButton = null;

        view2131296790.setOnClickListener(null);
        view2131296790 = null;
        view2131296773.setOnClickListener(null);
        view2131296773 = null;

    }

}
