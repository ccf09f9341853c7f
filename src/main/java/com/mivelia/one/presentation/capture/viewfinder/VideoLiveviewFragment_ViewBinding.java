/*
 * Binds and clears the single gesture view field of a VideoLiveviewFragment. The constructor fails
 * if the layout lacks a GestureView with that id, and unbind throws if it is called a second time.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;
import com.mivelia.one.presentation.utils.GestureView;

public class VideoLiveviewFragment_ViewBinding implements Unbinder {

  private VideoLiveviewFragment target;

  public VideoLiveviewFragment_ViewBinding(VideoLiveviewFragment target, View source) {
    this.target = target;

    target.mViewfinderGesture = Utils.findRequiredViewAsType(source, R.id.video_liveview_gesture, "field 'mViewfinderGesture'",
        GestureView.class);
  }

  @Override
  public void unbind() {
    VideoLiveviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewfinderGesture = null;
  }
}
