/*
 * Wires the close button of CaptureSettingsActivity: the constructor looks up the view, stores it
 * in the activity's field and routes its clicks to onCloseButton, and unbind undoes both.
 */
package com.mivelia.one.presentation.capture.settings;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class CaptureSettingsActivity_ViewBinding implements Unbinder {
  private CaptureSettingsActivity target;

  private View closeButtonView;

  public CaptureSettingsActivity_ViewBinding(final CaptureSettingsActivity target, View source) {
    this.target = target;

    View view;
    // If the layout lacks this id, findRequiredView throws an exception naming this field and
    // method, so a renamed id fails at bind time.
    view = Utils.findRequiredView(source, R.id.capture_settings_close_button, "field 'mCloseButton' and method 'onCloseButton'");
    target.mCloseButton = Utils.castView(view, R.id.capture_settings_close_button, "field 'mCloseButton'", ImageButton.class);
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButton();
      }
    });
  }

  @Override
  public void unbind() {
    CaptureSettingsActivity target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseButton = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
