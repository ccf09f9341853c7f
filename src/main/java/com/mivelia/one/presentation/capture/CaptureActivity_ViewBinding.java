/*
 * Binds CaptureActivity's view fields to their views in the inflated layout and clears them again
 * on unbind. The constructor fills every field, and unbind nulls the same fields once.
 */
package com.mivelia.one.presentation.capture;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.infrastructure.stream.ViewfinderSurfaceView;
import com.mivelia.one.R;
import com.mivelia.one.presentation.capture.viewfinderoverlay.MagnifierView;
import com.mivelia.one.presentation.capture.viewfinderoverlay.ViewfinderLayout;

public class CaptureActivity_ViewBinding implements Unbinder {
  private CaptureActivity target;

  /**
   * Each lookup is required: a missing id or a view of the wrong type throws with the quoted field
   * name instead of leaving the field null.
   */
  @UiThread
  public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
    this.target = target;

    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.capture_activity_root_view, "field 'mContentLayout'", ConstraintLayout.class);
    target.mCaptureToolbarView = Utils.findRequiredView(source, R.id.capture_toolbar_fragment, "field 'mCaptureToolbarView'");
    target.mViewfinderLayout = Utils.findRequiredViewAsType(source, R.id.capture_viewfinder_layout, "field 'mViewfinderLayout'", ViewfinderLayout.class);
    target.mViewfinderSurface = Utils.findRequiredViewAsType(source, R.id.capture_viewfinder_surface, "field 'mViewfinderSurface'", ViewfinderSurfaceView.class);
    target.mMagnifier = Utils.findRequiredViewAsType(source, R.id.capture_viewfinder_magnifier, "field 'mMagnifier'", MagnifierView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CaptureActivity target = this.target;
    // The target is nulled before the fields, so a second unbind call throws instead of silently
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentLayout = null;
    target.mCaptureToolbarView = null;
    target.mViewfinderLayout = null;
    target.mViewfinderSurface = null;
    target.mMagnifier = null;
  }
}
