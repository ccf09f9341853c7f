/*
 * Connects VideoPlayerActivity's annotated fields and click handlers to the views of its layout,
 * and undoes that on unbind. The constructor finds each required view by id, failing if one is
 * absent or of the wrong type. It also attaches debounced click listeners for the slow-motion and
 * close buttons.
 */
package com.mivelia.one.presentation.gallery.mediascreen.videoplayer;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  /**
   * Kept so unbind can detach the slow-motion button's click listener.
   */
  private View view7f0900d6;

  /**
   * Kept so unbind can detach the close button's click listener.
   */
  private View view7f0900c5;

  public VideoPlayerActivity_ViewBinding(final VideoPlayerActivity target, View source) {
    this.target = target;

    View view;
    target.mVideoPlayerView = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'mVideoPlayerView'", SimpleExoPlayerView.class);
    view = Utils.findRequiredView(source, R.id.exo_slow_motion, "field 'mSlowMotionButton' and method 'onSlowMotionButton'");
    target.mSlowMotionButton = Utils.castView(view, R.id.exo_slow_motion, "field 'mSlowMotionButton'", ImageButton.class);
    view7f0900d6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSlowMotionButton();
      }
    });
    target.mProgressBar = Utils.findRequiredView(source, R.id.video_player_progress_bar, "field 'mProgressBar'");
    view = Utils.findRequiredView(source, R.id.exo_close, "method 'onCloseButton'");
    view7f0900c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButton();
      }
    });
  }

  @Override
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // Clearing target makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoPlayerView = null;
    target.mSlowMotionButton = null;
    target.mProgressBar = null;

    // Listeners are removed so the views no longer call back into the activity.
    view7f0900d6.setOnClickListener(null);
    view7f0900d6 = null;
    view7f0900c5.setOnClickListener(null);
    view7f0900c5 = null;
  }
}
