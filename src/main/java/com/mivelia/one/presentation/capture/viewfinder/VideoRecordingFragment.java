/*
 * Shows a video recording in progress: a running elapsed-time label and a stop button that presses
 * the camera's soft shutter. Sticky event-bus events supply the camera's elapsed time and whether
 * the command queue is busy, which disables the stop button. Between onStart and onStop, a timer
 * adds 250 ms each quarter second on the UI thread, so the label advances between status events.
 * Taps on the gesture view go to a tap-to-focus child fragment.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.VideoRecordingStatusEvent;
import com.mivelia.one.R;
import com.mivelia.one.app.StateService;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.capture.viewfinderoverlay.TapToFocusFragment;
import com.mivelia.one.presentation.utils.GestureView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;

public class VideoRecordingFragment extends BaseFragment {

  @BindView(R.id.video_recording_time)
  TextView mRecordingTimeView;

  @BindView(R.id.video_recording_stop_button)
  ImageButton mRecordingStopButton;

  private Unbinder mUnbinder;

  /**
   * Non-null only between onStart and onStop; the timer task checks for null to skip ticks that
   * arrive after a stop.
   */
  private Timer mRecordingTimer;
  /**
   * Milliseconds. Each status event overwrites it, and timer ticks advance it in between.
   */
  private int mElapsedTime;

  @Override
  public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_capture_video_recording, container, false);
    mUnbinder = ButterKnife.bind(this, root);

    GestureView viewfinder = root.findViewById(R.id.video_recording_gesture);
    viewfinder.addGestureListener(new GestureListener());

    return root;
  }

  @Override
  public void onDestroyView() {
    mUnbinder.unbind();

    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();

    mRecordingTimer = new Timer();
    // The first tick comes after 250 ms and then every 250 ms, which matches the 250 added per
    // tick in ElapsedTimeTask.
    mRecordingTimer.scheduleAtFixedRate(new ElapsedTimeTask(), 250, 250);
  }

  @Override
  public void onStop() {
    super.onStop();

    // Nulling the field lets ticks already posted to the UI thread see the stop and return.
    mRecordingTimer.cancel();
    mRecordingTimer = null;
  }

  @Subscribe(sticky = true)
  @SuppressWarnings("unused")
  public void onEvent(StateService.StatesEvent event) {
    // Sticky events can arrive while no view is bound, and then there is nothing to update.
    if (mRecordingStopButton == null) {
      return;
    }

    mRecordingStopButton.setEnabled(!event.getStates().contains(StateService.State.COMMAND_QUEUE_BUSY));
  }

  @Subscribe(sticky = true)
  @SuppressWarnings("unused")
  public void onEvent(VideoRecordingStatusEvent event) {
    // The value is stored even without a view, so the next display update starts from the latest
    // camera value.
    mElapsedTime = event.getVideoRecordingStatus().getElapsedTime();
    if (mRecordingTimeView == null) {
      return;
    }
    updateRecordingTime();
  }

  @OnClick(R.id.video_recording_stop_button)
  public void onStopRecordingButton() {
    CameraService camera = getCameraService();
    if (camera == null) {
      return;
    }

    camera.pressSoftShutter();
  }

  private void updateRecordingTime() {
    // Integer division drops the sub-second part. Example: 3,725,900 ms gives 3725 s, which is 1 h
    // with 125 s left, so 2 min 5 s, shown as "01:02:05".
    int totalSeconds = mElapsedTime / 1000;

    int hours = totalSeconds / 3600;
    int remainder = totalSeconds % 3600;

    int minutes = remainder / 60;
    int seconds = remainder % 60;

    // Locale.US keeps ASCII digits whatever the device locale is.
    String time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    mRecordingTimeView.setText(time);
  }

  @Override
  protected String getLogTag() {
    return "VideoRecordingFragment";
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
      Fragment focus = getChildFragmentManager().findFragmentById(R.id.video_recording_focus);
      //noinspection SimplifiableIfStatement
      if (focus != null) {
        return ((TapToFocusFragment) focus).onSingleTapUp(e);
      }

      return false;
    }
  }

  private class ElapsedTimeTask extends TimerTask {

    @Override
    public void run() {
      // The Timer runs on its own thread, so the count and the TextView are changed only on the UI
      // thread.
      getActivity().runOnUiThread(() -> {
        if (getOuterFragment().mRecordingTimer == null) {
          // Activity life cycle already stopped this task
          return;
        } else {
          getOuterFragment().mElapsedTime += 250;
          getOuterFragment().updateRecordingTime();
        }
      });
    }

    private VideoRecordingFragment getOuterFragment() {
      return VideoRecordingFragment.this;
    }
  }
}
