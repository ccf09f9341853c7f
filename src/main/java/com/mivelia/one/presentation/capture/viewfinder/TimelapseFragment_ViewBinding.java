/*
 * Wires a TimelapseFragment to the views of its inflated layout and later releases them. The
 * constructor looks up each view by id in the given root and stores it in the fragment's fields.
 * unbind clears those same fields and may be called only once.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class TimelapseFragment_ViewBinding implements Unbinder {

  /**
   * Held only until unbind, which sets it to null so that a second unbind call is detected and
   * rejected.
   */
  private TimelapseFragment target;

  public TimelapseFragment_ViewBinding(TimelapseFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is absent or the view has another class; the quoted
    // text names the field in that error.
    target.mTimelapseProgressBar = Utils.findRequiredViewAsType(source, R.id.capture_timelapse_progressbar, "field 'mTimelapseProgressBar'",
        ProgressBar.class);
    target.mTimelapseProgressText = Utils.findRequiredViewAsType(source, R.id.capture_timelapse_progresstext, "field 'mTimelapseProgressText'",
        TextView.class);
    target.mTimelapseQuickview = Utils.findRequiredViewAsType(source, R.id.capture_timelapse_quickview, "field 'mTimelapseQuickview'",
        ImageView.class);
    target.mTimelapseImageCount = Utils.findRequiredViewAsType(source, R.id.capture_timelapse_image_count, "field 'mTimelapseImageCount'",
        TextView.class);
    target.mTimelapseStripes = Utils.findRequiredView(source, R.id.capture_timelapse_stripes, "field 'mTimelapseStripes'");
  }

  @Override
  public void unbind() {
    TimelapseFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTimelapseProgressBar = null;
    target.mTimelapseProgressText = null;
    target.mTimelapseQuickview = null;
    target.mTimelapseImageCount = null;
    target.mTimelapseStripes = null;
  }
}
