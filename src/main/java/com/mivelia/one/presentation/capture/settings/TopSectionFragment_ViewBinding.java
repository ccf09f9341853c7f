/*
 * Connects TopSectionFragment's layout to the fragment. Each of the ten buttons is looked up under
 * the source view, stored in the fragment's field and given a debounced click listener that calls
 * the matching handler, while the two dividers are only stored in fields. The binding keeps each
 * listened view so unbind can detach those listeners, null all twelve fragment fields and mark
 * itself cleared; unbind works once, and a second call throws.
 */
package com.mivelia.one.presentation.capture.settings;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class TopSectionFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; null means the binding has been cleared.
   */
  private TopSectionFragment target;

  /**
   * Only the ten views with listeners are kept here; the dividers have nothing to detach and are
   * not stored.
   */
  private View singleShotButtonView;

  private View timer2sButtonView;

  private View timer10sButtonView;

  private View timelapseButtonView;

  private View flashOffButtonView;

  private View flashAutoButtonView;

  private View flashOnButtonView;

  private View jpegButtonView;

  private View rawButtonView;

  private View superRawButtonView;

  /**
   * A missing id or a view that is not a Button makes Utils throw IllegalStateException naming the
   * quoted field and method, and binding stops at that view.
   */
  public TopSectionFragment_ViewBinding(final TopSectionFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.capture_setting_single_shot, "field 'mSingleShotButton' and method 'onSingleShotButton'");
    target.mSingleShotButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_single_shot, "field 'mSingleShotButton'", Button.class);
    singleShotButtonView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until its re-enable
    // runnable runs, so a rapid double tap calls onSingleShotButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSingleShotButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture_setting_timer_2s, "field 'mTimer2sButton' and method 'onTimer2sButton'");
    target.mTimer2sButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_timer_2s, "field 'mTimer2sButton'", Button.class);
    timer2sButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimer2sButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture_setting_timer_10s, "field 'mTimer10sButton' and method 'onTimer10sButton'");
    target.mTimer10sButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_timer_10s, "field 'mTimer10sButton'", Button.class);
    timer10sButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimer10sButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture_setting_timelapse, "field 'mTimeLapseButton' and method 'onTimelapseButton'");
    target.mTimeLapseButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_timelapse, "field 'mTimeLapseButton'", Button.class);
    timelapseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimelapseButton();
      }
    });
    // The top divider is stored as a plain View with no listener, so its description names only
    // the field.
    target.mTopDivider = Utils.findRequiredView(source, R.id.capture_settings_top_divider, "field 'mTopDivider'");
    view = Utils.findRequiredView(source, R.id.capture_setting_flash_off, "field 'mNoFlashButton' and method 'onFlashOffButton'");
    target.mNoFlashButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_flash_off, "field 'mNoFlashButton'", Button.class);
    flashOffButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashOffButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture_setting_flash_auto, "field 'mFlashAutoButton' and method 'onFlashAutoButton'");
    target.mFlashAutoButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_flash_auto, "field 'mFlashAutoButton'", Button.class);
    flashAutoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashAutoButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture_setting_flash_on, "field 'mFlashOnButton' and method 'onFlashOnButton'");
    target.mFlashOnButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_flash_on, "field 'mFlashOnButton'", Button.class);
    flashOnButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFlashOnButton();
      }
    });
    // Like the top divider, bound only as a field; showFlashSettings later hides this one together
    // with the flash buttons.
    target.mBottomDivider = Utils.findRequiredView(source, R.id.capture_settings_bottom_divider, "field 'mBottomDivider'");
    view = Utils.findRequiredView(source, R.id.capture_setting_jpeg, "field 'mJpegButton' and method 'onJpegButton'");
    target.mJpegButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_jpeg, "field 'mJpegButton'", Button.class);
    jpegButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJpegButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture_setting_raw, "field 'mRawButton' and method 'onRawButton'");
    target.mRawButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_raw, "field 'mRawButton'", Button.class);
    rawButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRawButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.capture_setting_super_raw, "field 'mSuperRawButton' and method 'onSuperRawButton'");
    target.mSuperRawButton = Utils.findRequiredViewAsType(view, R.id.capture_setting_super_raw, "field 'mSuperRawButton'", Button.class);
    superRawButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSuperRawButton();
      }
    });
  }

  /**
   * The first call clears target; any later call fails the null check and throws
   * IllegalStateException.
   */
  @Override
  public void unbind() {
    TopSectionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All twelve fragment fields are nulled, the two dividers included, so later reads in the
    // fragment see null instead of detached views.
    target.mSingleShotButton = null;
    target.mTimer2sButton = null;
    target.mTimer10sButton = null;
    target.mTimeLapseButton = null;
    target.mTopDivider = null;
    target.mNoFlashButton = null;
    target.mFlashAutoButton = null;
    target.mFlashOnButton = null;
    target.mBottomDivider = null;
    target.mJpegButton = null;
    target.mRawButton = null;
    target.mSuperRawButton = null;

    // Only the ten stored views carry listeners; removing them drops the anonymous listeners that
    // capture target.
    singleShotButtonView.setOnClickListener(null);
    singleShotButtonView = null;
    timer2sButtonView.setOnClickListener(null);
    timer2sButtonView = null;
    timer10sButtonView.setOnClickListener(null);
    timer10sButtonView = null;
    timelapseButtonView.setOnClickListener(null);
    timelapseButtonView = null;
    flashOffButtonView.setOnClickListener(null);
    flashOffButtonView = null;
    flashAutoButtonView.setOnClickListener(null);
    flashAutoButtonView = null;
    flashOnButtonView.setOnClickListener(null);
    flashOnButtonView = null;
    jpegButtonView.setOnClickListener(null);
    jpegButtonView = null;
    rawButtonView.setOnClickListener(null);
    rawButtonView = null;
    superRawButtonView.setOnClickListener(null);
    superRawButtonView = null;
  }
}
