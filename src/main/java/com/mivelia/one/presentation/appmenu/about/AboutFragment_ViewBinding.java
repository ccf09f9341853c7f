/*
 * Assigns AboutFragment's three text fields from the inflated layout and connects the legal and
 * privacy policy buttons to their handlers. unbind reverses this, and its first call clears the
 * target.
 */
package com.mivelia.one.presentation.appmenu.about;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class AboutFragment_ViewBinding implements Unbinder {

    private AboutFragment target;

    /**
     * The button views are kept only so that unbind can detach their listeners; the fragment has
     * no fields for them.
     */
    private View legalButtonView;
    private View privacyPolicyButtonView;

    /**
     * Each lookup fails if its view is absent, and the string argument names the field or method
     * in that error.
     */
    public AboutFragment_ViewBinding(final AboutFragment target, View view) {
        this.target = target;

        target.mAppVersionView = Utils.findRequiredViewAsType(view, R.id.about_app_version, "field 'mAppVersionView'", TextView.class);
        target.mFirmwareVersionView = Utils.findRequiredViewAsType(view, R.id.about_fw_version, "field 'mFirmwareVersionView'", TextView.class);
        target.mSerialNumberView = Utils.findRequiredViewAsType(view, R.id.about_serial_number, "field 'mSerialNumberView'", TextView.class);

        legalButtonView = Utils.findRequiredView(view, R.id.about_legal_button, "method 'onLegalButton'");
        // The debouncing listener drops a click that follows another too closely, so a fast double
        // tap does not push LegalFragment twice.
        legalButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onLegalButton();
            }
        });

        privacyPolicyButtonView = Utils.findRequiredView(view, R.id.about_privacy_policy_button, "method 'onPrivacyPolicyButton'");
        privacyPolicyButtonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onPrivacyPolicyButton();
            }
        });
    }

    @Override
    public void unbind() {
        AboutFragment target = this.target;
        if (target != null) {
            this.target = null;

            target.mAppVersionView = null;
            target.mFirmwareVersionView = null;
            target.mSerialNumberView = null;

            legalButtonView.setOnClickListener(null);
            legalButtonView = null;
            privacyPolicyButtonView.setOnClickListener(null);
            privacyPolicyButtonView = null;
        } else {
            throw new IllegalStateException("Bindings already cleared.");
        }
    }

}
