/*
 * Connects CaptureModeActivity's fields and click handlers to its layout. The constructor looks up
 * each view by id in source, assigns it to the activity's field, and attaches a debounced click
 * listener. Twelve mode buttons call onCaptureModeButton, and the close button calls
 * onCloseButton. References to every clickable view are also kept here, so unbind can detach the
 * listeners, clear the activity's view fields, and refuse to run a second time.
 */
package com.mivelia.one.presentation.capture;

import android.view.View;
import android.widget.ViewAnimator;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.toolbar.ShutterButton;

public class CaptureModeActivity_ViewBinding
        implements Unbinder {
    /**
     * This is set to null by unbind and then doubles as the flag that bindings were already
     * cleared.
     */
    private CaptureModeActivity target;
    /**
     * Clickable views are kept here as well as in the activity, because the close button has no
     * activity field and unbind needs every view that carries a listener.
     */
    private View autoButtonView;
    private View sportButtonView;
    private View portraitButtonView;
    private View landscapeButtonView;
    private View nightButtonView;
    private View pButtonView;
    private View aButtonView;
    private View sButtonView;
    private View mButtonView;
    private View videoAutoButtonView;
    private View slowMotionButtonView;
    private View videoManualButtonView;
    private View closeButtonView;

    /**
     * The description strings name the field and method involved, so a failed lookup for a missing
     * id reports which binding broke.
     */
    public CaptureModeActivity_ViewBinding(CaptureModeActivity target, View source) {
        this.target = target;
        // The lookup also checks the view's type against ViewAnimator.class, so a layout with a
        // different view under this id fails here instead of later.
        target.mViewAnimator = Utils.findRequiredViewAsType(source, R.id.capture_mode_views, "field 'mViewAnimator'", ViewAnimator.class);
        // One local variable is reused for each lookup, and each view is stored in both the
        // activity field and this binding's field before its listener is attached.
        View view = Utils.findRequiredView(source, R.id.capture_mode_auto_button, "field 'mAutoButton' and method 'onCaptureModeButton'");
        target.mAutoButton = view;
        this.autoButtonView = view;
        // A debouncing listener drops a rapid repeat click, so a double tap cannot call
        // onCaptureModeButton twice and attempt two mode changes.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                // The clicked view is passed through because onCaptureModeButton picks the capture
                // mode from its id.
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_sport_button, "field 'mSportButton' and method 'onCaptureModeButton'");
        target.mSportButton = view;
        this.sportButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_portrait_button, "field 'mPortraitButton' and method 'onCaptureModeButton'");
        target.mPortraitButton = view;
        this.portraitButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_landscape_button, "field 'mLandscapeButton' and method 'onCaptureModeButton'");
        target.mLandscapeButton = view;
        this.landscapeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_night_button, "field 'mNightButton' and method 'onCaptureModeButton'");
        target.mNightButton = view;
        this.nightButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_p_button, "field 'mPButton' and method 'onCaptureModeButton'");
        target.mPButton = view;
        this.pButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_a_button, "field 'mAButton' and method 'onCaptureModeButton'");
        target.mAButton = view;
        this.aButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_s_button, "field 'mSButton' and method 'onCaptureModeButton'");
        target.mSButton = view;
        this.sButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_m_button, "field 'mMButton' and method 'onCaptureModeButton'");
        target.mMButton = view;
        this.mButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_video_auto_button, "field 'mVideoAutoButton' and method 'onCaptureModeButton'");
        target.mVideoAutoButton = view;
        this.videoAutoButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_slowmotion_button, "field 'mSlowMotionButton' and method 'onCaptureModeButton'");
        target.mSlowMotionButton = view;
        this.slowMotionButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.capture_mode_video_manual_button, "field 'mVideoManualButton' and method 'onCaptureModeButton'");
        target.mVideoManualButton = view;
        this.videoManualButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCaptureModeButton(clickedView);
            }
        });
        // The shutter gets only a field here; its listener is set separately in the activity's
        // onCreate.
        target.mShutterButton = Utils.findRequiredViewAsType(source, R.id.capture_mode_shutter_button, "field 'mShutterButton'", ShutterButton.class);
        // The close button is bound only to a method, so it has no activity field and is reachable
        // only through closeButtonView.
        view = Utils.findRequiredView(source, R.id.capture_mode_close_button, "method 'onCloseButton'");
        this.closeButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View clickedView) {
                target.onCloseButton();
            }
        });
    }

    /**
     * Releases every reference this binding created, leaving the activity's view fields null
     * afterwards.
     */
    public void unbind() {
        CaptureModeActivity target = this.target;
        // A second unbind call throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // The target is cleared before the rest of the work, so the instance counts as unbound
            // from this point on.
            this.target = null;
            target.mViewAnimator = null;
            target.mAutoButton = null;
            target.mSportButton = null;
            target.mPortraitButton = null;
            target.mLandscapeButton = null;
            target.mNightButton = null;
            target.mPButton = null;
            target.mAButton = null;
            target.mSButton = null;
            target.mMButton = null;
            target.mVideoAutoButton = null;
            target.mSlowMotionButton = null;
            target.mVideoManualButton = null;
            target.mShutterButton = null;
            // Each anonymous listener captured target, so removing the listeners is what breaks
            // the link from the views back to the activity.
            this.autoButtonView.setOnClickListener(null);
            this.autoButtonView = null;
            this.sportButtonView.setOnClickListener(null);
            this.sportButtonView = null;
            this.portraitButtonView.setOnClickListener(null);
            this.portraitButtonView = null;
            this.landscapeButtonView.setOnClickListener(null);
            this.landscapeButtonView = null;
            this.nightButtonView.setOnClickListener(null);
            this.nightButtonView = null;
            this.pButtonView.setOnClickListener(null);
            this.pButtonView = null;
            this.aButtonView.setOnClickListener(null);
            this.aButtonView = null;
            this.sButtonView.setOnClickListener(null);
            this.sButtonView = null;
            this.mButtonView.setOnClickListener(null);
            this.mButtonView = null;
            this.videoAutoButtonView.setOnClickListener(null);
            this.videoAutoButtonView = null;
            this.slowMotionButtonView.setOnClickListener(null);
            this.slowMotionButtonView = null;
            this.videoManualButtonView.setOnClickListener(null);
            this.videoManualButtonView = null;
            this.closeButtonView.setOnClickListener(null);
            this.closeButtonView = null;
        }
    }
}
