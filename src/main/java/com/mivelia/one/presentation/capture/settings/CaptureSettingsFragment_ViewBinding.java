/*
 * Connects the capture settings fragment's layout to the fragment. The constructor looks up each
 * required view under the source view, stores the typed view in the fragment's matching field, and
 * attaches a listener that forwards the user action to a fragment handler. Ten views get debounced
 * click listeners, and two switches get checked-change listeners that pass the new state on. The
 * binding keeps its own reference to every listened view, so unbind, which may run only once, can
 * detach each listener and null the fragment's fields.
 */
package com.mivelia.one.presentation.capture.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

/**
 * Holds the bound fragment in target until unbind clears it; a null target marks the binding as
 * spent.
 */
public class CaptureSettingsFragment_ViewBinding implements Unbinder {
  private CaptureSettingsFragment target;

  /**
   * Each of these fields keeps the exact view a listener was set on, so unbind can remove that
   * listener even though the fragment's own fields are nulled first.
   */
  private View lightingIntensityButtonView;

  private View jpgCompressionButtonView;

  private View maxIsoButtonView;

  private View maxExpoButtonView;

  private View copyrightButtonView;

  private View artistButtonView;

  private View videoBitrateButtonView;

  private View quickViewButtonView;

  private View displayGridSwitchView;

  private View displayGridParametersSwitchView;

  private View wifiOutdoorButtonView;

  /**
   * Kept only for its listener: the format card view has no matching field on the fragment.
   */
  private View formatCardButtonView;

  /**
   * Views are looked up in the order written. If an id is missing from source, or a view is not of
   * the requested type, Utils throws IllegalStateException with the quoted description in its
   * message, so binding stops at the first bad view and later views stay unbound.
   */
  public CaptureSettingsFragment_ViewBinding(final CaptureSettingsFragment target, View source) {
    this.target = target;

    View view;
    // The local view is reused for each lookup: it is found once as a plain View to carry the
    // listener, then cast to CaptureSettingsButton for the field.
    view = Utils.findRequiredView(source, R.id.photo_parameters_lighting_intensity_button, "field 'mLightingIntensityButton' and method 'onLightingIntensityButton'");
    target.mLightingIntensityButton = Utils.findRequiredViewAsType(view, R.id.photo_parameters_lighting_intensity_button, "field 'mLightingIntensityButton'", CaptureSettingsButton.class);
    lightingIntensityButtonView = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until its re-enable
    // runnable runs on the main thread, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLightingIntensityButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_parameters_jpg_compression_button, "field 'mJpgCompressionButton' and method 'onJpgCompressionButton'");
    target.mJpgCompressionButton = Utils.findRequiredViewAsType(view, R.id.photo_parameters_jpg_compression_button, "field 'mJpgCompressionButton'", CaptureSettingsButton.class);
    jpgCompressionButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onJpgCompressionButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_parameters_max_iso_button, "field 'mMaxIsoButton' and method 'onMaxIsoButton'");
    target.mMaxIsoButton = Utils.findRequiredViewAsType(view, R.id.photo_parameters_max_iso_button, "field 'mMaxIsoButton'", CaptureSettingsButton.class);
    maxIsoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaxIsoButton();
      }
    });
    // The description string names both the field and the handler it is wired to, here
    // onMaxExposureButton, so a failed lookup reports every member that needed the view.
    view = Utils.findRequiredView(source, R.id.photo_parameters_max_expo_button, "field 'mMaxExpoButton' and method 'onMaxExposureButton'");
    target.mMaxExpoButton = Utils.findRequiredViewAsType(view, R.id.photo_parameters_max_expo_button, "field 'mMaxExpoButton'", CaptureSettingsButton.class);
    maxExpoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMaxExposureButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_parameters_copyright_button, "field 'mCopyrightButton' and method 'onCopyrightButton'");
    target.mCopyrightButton = Utils.findRequiredViewAsType(view, R.id.photo_parameters_copyright_button, "field 'mCopyrightButton'", CaptureSettingsButton.class);
    copyrightButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyrightButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_parameters_artist_button, "field 'mArtistButton' and method 'onArtistButton'");
    target.mArtistButton = Utils.findRequiredViewAsType(view, R.id.photo_parameters_artist_button, "field 'mArtistButton'", CaptureSettingsButton.class);
    artistButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onArtistButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_parameters_video_bitrate_button, "field 'mVideoBitrateButton' and method 'onVideoBitrateButton'");
    target.mVideoBitrateButton = Utils.findRequiredViewAsType(view, R.id.video_parameters_video_bitrate_button, "field 'mVideoBitrateButton'", CaptureSettingsButton.class);
    videoBitrateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVideoBitrateButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.quickview_parameter_duration_button, "field 'mQuickViewButton' and method 'onQuickviewPreferenceButton'");
    target.mQuickViewButton = Utils.findRequiredViewAsType(view, R.id.quickview_parameter_duration_button, "field 'mQuickViewButton'", CaptureSettingsButton.class);
    quickViewButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuickviewPreferenceButton();
      }
    });
    // Switches get a checked-change listener instead of a click listener; it fires on every change
    // of checked state, including setChecked calls from code, and passes the new value p1 to the
    // fragment.
    view = Utils.findRequiredView(source, R.id.display_parameters_display_grid_switch, "field 'mDisplayGridSwitch' and method 'onDisplayGridSwitch'");
    target.mDisplayGridSwitch = Utils.findRequiredViewAsType(view, R.id.display_parameters_display_grid_switch, "field 'mDisplayGridSwitch'", Switch.class);
    displayGridSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onDisplayGridSwitch(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.display_parameters_display_grid_parameters_switch, "field 'mDisplayGridParametersSwitch' and method 'onDisplayGridParametersSwitch'");
    target.mDisplayGridParametersSwitch = Utils.findRequiredViewAsType(view, R.id.display_parameters_display_grid_parameters_switch, "field 'mDisplayGridParametersSwitch'", Switch.class);
    displayGridParametersSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onDisplayGridParametersSwitch(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.wifi_parameters_outdoor_connection_button, "field 'mWifiOutdoorButton' and method 'onWifiButton'");
    target.mWifiOutdoorButton = Utils.findRequiredViewAsType(view, R.id.wifi_parameters_outdoor_connection_button, "field 'mWifiOutdoorButton'", CaptureSettingsButton.class);
    wifiOutdoorButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWifiButton();
      }
    });
    // Bound only for its click: no fragment field is assigned, so unbind clears this listener but
    // has no field to null.
    view = Utils.findRequiredView(source, R.id.storage_format_card_button, "method 'onFormatCardButton'");
    formatCardButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFormatCardButton();
      }
    });
  }

  /**
   * A second call finds target already null and throws IllegalStateException, so the owner must
   * call this exactly once per binding.
   */
  @Override
  public void unbind() {
    CaptureSettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before any other work, so the guard above trips on every later call.
    this.target = null;

    // Nulling the fragment's fields stops it from holding views after its view hierarchy is gone;
    // any read of them after this returns null.
    target.mLightingIntensityButton = null;
    target.mJpgCompressionButton = null;
    target.mMaxIsoButton = null;
    target.mMaxExpoButton = null;
    target.mCopyrightButton = null;
    target.mArtistButton = null;
    target.mVideoBitrateButton = null;
    target.mQuickViewButton = null;
    target.mDisplayGridSwitch = null;
    target.mDisplayGridParametersSwitch = null;
    target.mWifiOutdoorButton = null;

    // The anonymous listeners capture target, so they are removed from the stored views to stop
    // those views from reaching the fragment.
    lightingIntensityButtonView.setOnClickListener(null);
    lightingIntensityButtonView = null;
    jpgCompressionButtonView.setOnClickListener(null);
    jpgCompressionButtonView = null;
    maxIsoButtonView.setOnClickListener(null);
    maxIsoButtonView = null;
    maxExpoButtonView.setOnClickListener(null);
    maxExpoButtonView = null;
    copyrightButtonView.setOnClickListener(null);
    copyrightButtonView = null;
    artistButtonView.setOnClickListener(null);
    artistButtonView = null;
    videoBitrateButtonView.setOnClickListener(null);
    videoBitrateButtonView = null;
    quickViewButtonView.setOnClickListener(null);
    quickViewButtonView = null;
    ((CompoundButton) displayGridSwitchView).setOnCheckedChangeListener(null);
    // The grid switch above and the one below had checked-change listeners, so each is cast back
    // to CompoundButton and cleared with setOnCheckedChangeListener(null) instead of
    // setOnClickListener.
    displayGridSwitchView = null;
    ((CompoundButton) displayGridParametersSwitchView).setOnCheckedChangeListener(null);
    displayGridParametersSwitchView = null;
    wifiOutdoorButtonView.setOnClickListener(null);
    wifiOutdoorButtonView = null;
    // The format card view is cleared last; it is the only listened view with no fragment field.
    formatCardButtonView.setOnClickListener(null);
    formatCardButtonView = null;
  }
}
