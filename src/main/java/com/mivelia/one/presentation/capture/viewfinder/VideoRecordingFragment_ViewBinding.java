/*
 * Binds the recording fragment's time label and stop button, and routes clicks on the button to
 * onStopRecordingButton. The button view is kept in its own field so that unbind can remove its
 * click listener after the fragment fields are cleared.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class VideoRecordingFragment_ViewBinding implements Unbinder {

  private VideoRecordingFragment target;

  private View stopButtonView;

  public VideoRecordingFragment_ViewBinding(VideoRecordingFragment target, View source) {
    this.target = target;

    target.mRecordingTimeView = Utils.findRequiredViewAsType(source, R.id.video_recording_time, "field 'mRecordingTimeView'", TextView.class);
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is an ImageButton.
    View stopButton = Utils.findRequiredView(source, R.id.video_recording_stop_button,
        "field 'mRecordingStopButton' and method 'onStopRecordingButton'");
    target.mRecordingStopButton = Utils.castView(stopButton, R.id.video_recording_stop_button,
        "field 'mRecordingStopButton'", ImageButton.class);
    stopButtonView = stopButton;
    // The listener calls the fragment handler through the target captured at binding time.
    stopButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStopRecordingButton();
      }
    });
  }

  @Override
  public void unbind() {
    VideoRecordingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecordingTimeView = null;
    target.mRecordingStopButton = null;

    // Removing the listener stops clicks from reaching the fragment after unbind.
    stopButtonView.setOnClickListener(null);
    stopButtonView = null;
  }
}
