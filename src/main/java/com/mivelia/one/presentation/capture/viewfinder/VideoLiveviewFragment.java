/*
 * Shows the video live view and forwards single taps on its gesture surface to a tap-to-focus
 * child fragment. Views are bound when the layout is inflated and unbound when the view is
 * destroyed, so the bound gesture field is usable only between those two calls.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.one.R;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.capture.viewfinderoverlay.TapToFocusFragment;
import com.mivelia.one.presentation.utils.GestureView;

public class VideoLiveviewFragment extends BaseFragment {

  @BindView(R.id.video_liveview_gesture)
  GestureView mViewfinderGesture;

  private Unbinder mUnbinder;

  @Override
  public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_capture_video_liveview, container, false);
    mUnbinder = ButterKnife.bind(this, root);

    // The listener is added after binding, because the gesture field stays null until
    // ButterKnife.bind returns.
    mViewfinderGesture.addGestureListener(new GestureListener());

    return root;
  }

  @Override
  public void onDestroyView() {
    // Unbinding before the superclass teardown drops the references to the destroyed view
    // hierarchy.
    mUnbinder.unbind();

    super.onDestroyView();
  }

  @Override
  protected String getLogTag() {
    return "VideoLiveviewFragment";
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      // When no focus child exists, the tap is reported as unhandled.
      Fragment focus = getChildFragmentManager().findFragmentById(R.id.video_liveview_focus);
      //noinspection SimplifiableIfStatement
      if (focus != null) {
        return ((TapToFocusFragment) focus).onSingleTapUp(e);
      }

      return false;
    }
  }
}
