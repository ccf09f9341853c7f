/*
 * Binds the capture toolbar's views from an inflated layout into CaptureToolbarFragment's fields
 * and routes their clicks back to the fragment. The constructor does all lookups at once and fails
 * on the first missing or wrongly typed view. The gallery button calls onGalleryButton, and the
 * seven parameter buttons share onCaptureParamButton. unbind() reverses this: it clears every view
 * field, then detaches each click listener the constructor installed. The binder owns the click
 * views until unbind, and unbind may run only once.
 */
package com.mivelia.one.presentation.capture.toolbar;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class CaptureToolbarFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment until unbind; null afterwards, which is how a second unbind is
     * detected.
     */
    private CaptureToolbarFragment target;
    /**
     * Each click view keeps its own reference because unbind nulls the fragment's fields first and
     * still has to reach these views to remove their listeners.
     */
    private View galleryButtonClickView;
    private View pShiftButtonClickView;
    private View shutterSpeedButtonClickView;
    private View apertureButtonClickView;
    private View isoButtonClickView;
    private View evBiasButtonClickView;
    private View meteringButtonClickView;
    private View focusButtonClickView;
    private View wbButtonClickView;

    public CaptureToolbarFragment_ViewBinding(final CaptureToolbarFragment target, View source) {
        this.target = target;

        // findRequiredView throws IllegalStateException when the id is absent from source, and
        // names the field in the message using the quoted description, so a layout change breaks
        // binding right away instead of leaving a null field.
        target.mGalleryView = Utils.findRequiredView(source, R.id.capture_toolbar_gallery, "field 'mGalleryView'");
        View view;
        view = Utils.findRequiredView(source, R.id.capture_toolbar_gallery_button, "field 'mGalleryButton' and method 'onGalleryButton'");
        // The view is looked up once and then cast, so the same instance becomes both the typed
        // field and the click target; castView throws if the layout holds a different class.
        target.mGalleryButton = Utils.castView(view, R.id.capture_toolbar_gallery_button, "field 'mGalleryButton'", ImageButton.class);
        galleryButtonClickView = view;
        // The debouncing listener drops further clicks until the main thread re-enables it, so a
        // quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onGalleryButton();
            }
        });
        target.mGalleryBadge = Utils.findRequiredViewAsType(source, R.id.capture_toolbar_gallery_badge, "field 'mGalleryBadge'", TextView.class);
        // Bound as a plain View without a cast, so any view type in the layout is accepted here.
        target.mCaptureParamsButtons = Utils.findRequiredView(source, R.id.capture_toolbar_param_buttons, "field 'mCaptureParamsButtons'");
        view = Utils.findRequiredView(source, R.id.capture_toolbar_p_shift_button, "field 'mPShiftButton' and method 'onCaptureParamButton'");
        target.mPShiftButton = Utils.castView(view, R.id.capture_toolbar_p_shift_button, "field 'mPShiftButton'", CaptureToolbarPShiftButton.class);
        pShiftButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                // The clicked view is passed through so one handler can tell the seven parameter
                // buttons apart by which view arrives.
                target.onCaptureParamButton(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_toolbar_shutter_speed_button, "field 'mShutterSpeedButton' and method 'onCaptureParamButton'");
        target.mShutterSpeedButton = Utils.castView(view, R.id.capture_toolbar_shutter_speed_button, "field 'mShutterSpeedButton'", CaptureToolbarButton.class);
        shutterSpeedButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onCaptureParamButton(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_toolbar_aperture_button, "field 'mApertureButton' and method 'onCaptureParamButton'");
        target.mApertureButton = Utils.castView(view, R.id.capture_toolbar_aperture_button, "field 'mApertureButton'", CaptureToolbarButton.class);
        apertureButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onCaptureParamButton(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_toolbar_iso_button, "field 'mISOButton' and method 'onCaptureParamButton'");
        target.mISOButton = Utils.castView(view, R.id.capture_toolbar_iso_button, "field 'mISOButton'", CaptureToolbarButton.class);
        isoButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onCaptureParamButton(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_toolbar_ev_bias_button, "field 'mEVBiasButton' and method 'onCaptureParamButton'");
        target.mEVBiasButton = Utils.castView(view, R.id.capture_toolbar_ev_bias_button, "field 'mEVBiasButton'", CaptureToolbarButton.class);
        evBiasButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onCaptureParamButton(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_toolbar_metering_button, "field 'mMeteringButton' and method 'onCaptureParamButton'");
        target.mMeteringButton = Utils.castView(view, R.id.capture_toolbar_metering_button, "field 'mMeteringButton'", CaptureToolbarButton.class);
        meteringButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onCaptureParamButton(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_toolbar_focus_button, "field 'mFocusButton' and method 'onCaptureParamButton'");
        target.mFocusButton = Utils.castView(view, R.id.capture_toolbar_focus_button, "field 'mFocusButton'", CaptureToolbarButton.class);
        focusButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onCaptureParamButton(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_toolbar_wb_button, "field 'mWBButton' and method 'onCaptureParamButton'");
        target.mWBButton = Utils.castView(view, R.id.capture_toolbar_wb_button, "field 'mWBButton'", CaptureToolbarButton.class);
        wbButtonClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                target.onCaptureParamButton(v);
            }
        });
        // The shutter button gets only a field here; no click listener is attached to it in this
        // binder.
        target.mShutterButton = Utils.findRequiredViewAsType(source, R.id.capture_toolbar_shutter_button, "field 'mShutterButton'", ShutterButton.class);
    }

    public void unbind() {
        CaptureToolbarFragment target = this.target;
        // Calling unbind twice throws instead of passing silently, because target is nulled on the
        // first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields leaves the fragment holding no views after its view hierarchy is
        // destroyed.
        target.mGalleryView = null;
        target.mGalleryButton = null;
        target.mGalleryBadge = null;
        target.mCaptureParamsButtons = null;
        target.mPShiftButton = null;
        target.mShutterSpeedButton = null;
        target.mApertureButton = null;
        target.mISOButton = null;
        target.mEVBiasButton = null;
        target.mMeteringButton = null;
        target.mFocusButton = null;
        target.mWBButton = null;
        target.mShutterButton = null;

        // The anonymous listeners capture the fragment, so leaving them on the views would keep
        // the fragment reachable through any view that outlives it.
        galleryButtonClickView.setOnClickListener(null);
        galleryButtonClickView = null;
        pShiftButtonClickView.setOnClickListener(null);
        pShiftButtonClickView = null;
        shutterSpeedButtonClickView.setOnClickListener(null);
        shutterSpeedButtonClickView = null;
        apertureButtonClickView.setOnClickListener(null);
        apertureButtonClickView = null;
        isoButtonClickView.setOnClickListener(null);
        isoButtonClickView = null;
        evBiasButtonClickView.setOnClickListener(null);
        evBiasButtonClickView = null;
        meteringButtonClickView.setOnClickListener(null);
        meteringButtonClickView = null;
        focusButtonClickView.setOnClickListener(null);
        focusButtonClickView = null;
        wbButtonClickView.setOnClickListener(null);
        wbButtonClickView = null;
    }
}
