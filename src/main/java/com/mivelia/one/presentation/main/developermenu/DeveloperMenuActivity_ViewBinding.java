/*
 * Connects the developer menu's close button to onCloseButton through a debouncing listener, and
 * removes that listener on unbind. The close view is kept in a field for that step. The binding
 * can be unbound once; a second call throws IllegalStateException because the target has already
 * been cleared.
 */
package com.mivelia.one.presentation.main.developermenu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class DeveloperMenuActivity_ViewBinding implements Unbinder {
    private DeveloperMenuActivity target;

    private View view2131296420;

    public DeveloperMenuActivity_ViewBinding(final DeveloperMenuActivity target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.developer_menu_close_button, "method 'onCloseButton'");
        view2131296420 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseButton();
            }
        });
    }

    @Override
    public void unbind() {
        DeveloperMenuActivity target = this.target;
        // Clearing target before removing the listener is what makes a repeated unbind fail.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
            this.target = null;

        view2131296420.setOnClickListener(null);
        view2131296420 = null;

    }

}
