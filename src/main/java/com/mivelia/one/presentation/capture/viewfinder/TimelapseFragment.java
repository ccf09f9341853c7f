/*
 * Shows timelapse progress: the latest quickview image, the photos-taken count, and a countdown to
 * the next shot with a progress bar. A local 33 ms timer lowers the countdown between camera
 * reports. Camera status events may only lower it, and a PHOTO_CAPTURE state resets it to the full
 * interval. The quickview service is bound in onStart and its broadcast receiver registered once
 * it connects. onStop cancels the timer and unbinds.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.camera.TimelapseRecordingStatusEvent;
import com.mivelia.infrastructure.generated.request.TimelapseExportMode;
import com.mivelia.infrastructure.generated.request.TimelapseRecordingStatus;
import com.mivelia.one.R;
import com.mivelia.one.app.StateService;
import com.mivelia.one.base.BaseFragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

import org.greenrobot.eventbus.Subscribe;

public class TimelapseFragment extends BaseFragment
{
    @BindView(R.id.capture_timelapse_quickview)
    ImageView mTimelapseQuickview;
    @BindView(R.id.capture_timelapse_image_count)
    TextView mTimelapseImageCount;
    @BindView(R.id.capture_timelapse_progressbar)
    ProgressBar mTimelapseProgressBar;
    @BindView(R.id.capture_timelapse_progresstext)
    TextView mTimelapseProgressText;
    @BindView(R.id.capture_timelapse_stripes)
    View mTimelapseStripes;
    private Unbinder mUnbinder;
    /**
     * Non-null only between onStart and onStop; queued ticks treat null as a signal that the
     * fragment is stopping.
     */
    private Timer mTimelapseTimer;
    /**
     * Milliseconds left until the next photo. Starting at Long.MAX_VALUE makes the first camera
     * countdown always accepted, since any real value is smaller.
     */
    private long mTimelapseCountdownMs;

    @Override
    public View onInflateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_capture_timelapse, container, false);

        mUnbinder = ButterKnife.bind(this, root);

        mTimelapseCountdownMs = Long.MAX_VALUE;
        return root;
    }

    @Override
    public void onDestroyView()
    {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        getQuickviewServiceConnector()
            .bind(getContext(), null, true, quickviewService -> {
                IntentFilter filter = new IntentFilter();
                filter.addAction("remoteapi.QuickviewService.EVENT_QUICKVIEW_READY");

                LocalBroadcastManager
                    .getInstance(getContext())
                    .registerReceiver(mQuickviewReceiver, filter);
                return Unit.INSTANCE;
            });
        mTimelapseTimer = new Timer();
        // A 33 ms period gives about 30 updates per second. The task runs on the timer thread and
        // posts its work to the UI thread.
        mTimelapseTimer.scheduleAtFixedRate(new CountdownTask(), 33, 33);
    }

    @Override
    public void onStop()
    {
        mTimelapseTimer.cancel();
        mTimelapseTimer = null;

        getQuickviewServiceConnector().unbind(quickviewService -> {
            LocalBroadcastManager
                .getInstance(getContext())
                .unregisterReceiver(mQuickviewReceiver);
            return Unit.INSTANCE;
        });
        super.onStop();
    }

    @Override
    protected String getLogTag()
    {
        return "TimelapseFragment";
    }

    @Subscribe
    public void onEvent(StateService.StateAddedEvent event)
    {
        if (event.getState() == StateService.State.PHOTO_CAPTURE)
        {
            TimelapseRecordingStatus status = getTimelapseRecordingStatus();
            // The interval is in seconds. A photo has just been taken, so the countdown restarts
            // from the full interval; for example, 10 s becomes 10000 ms.
            mTimelapseCountdownMs = status.getInterval() * 1000L;
            if (mTimelapseCountdownMs < 0)
            {
                mTimelapseCountdownMs = 0;
            }

            updateTimelapseCountdown(status);
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(CameraSettingsEvent event)
    {
        CameraSettings settings = event.getSettings();
        // Stripes
        if (mTimelapseStripes == null)
        {
            // Views are not bound
            return;
        }

        mTimelapseStripes.setVisibility(settings.getTimelapseExportMode() == TimelapseExportMode.VIDEO
                ? View.VISIBLE
                : View.GONE);
    }

    @Subscribe(sticky = true)
    public void onEvent(TimelapseRecordingStatusEvent event)
    {
        TimelapseRecordingStatus status = event.getTimelapseRecordingStatus();

        // Before the first photo, both the quickview and the count stay hidden. After that, the
        // count reads taken/expected, for example "3/120".
        if (status.getNbPhotosTaken() == 0)
        {
            // No photo taken yet: hide the quickview and the count
            mTimelapseQuickview.setVisibility(View.GONE);
            mTimelapseImageCount.setVisibility(View.GONE);
        }
        else
        {
            mTimelapseImageCount.setVisibility(View.VISIBLE);
            mTimelapseImageCount.setText(String.format(Locale.US, "%d/%d",
                    status.getNbPhotosTaken(),
                    status.getNbPhotosExpected()));
        }

        // Round the camera countdown up to the next second.
        long countdown = (status.getCountdownUntilNext() + 1) * 1000L;
        // Only accept the camera value when it is lower than the local countdown.
        if (countdown < mTimelapseCountdownMs)
        {
            mTimelapseCountdownMs = countdown;
            updateTimelapseCountdown(status);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateTimelapseCountdown(TimelapseRecordingStatus status)
    {
        // Before the first photo, the wait is the start delay; after it, the interval between
        // shots. Both are in seconds.
        long total = status.getNbPhotosTaken() == 0 ? status.getDelay() : status.getInterval();

        if (total == 0)
        {
            // Avoids dividing by zero when no delay or interval is set.
            return;
        }

        total = total * 1000;

        // Elapsed share in percent: with a 10 s interval and 2500 ms left, (100 * 7500) / 10000 =
        // 75.
        mTimelapseProgressBar.setProgress((int) ((100 * (total - mTimelapseCountdownMs)) / total));

        // Ceils to the second unit
        long countdown = mTimelapseCountdownMs + 999;
        // 3725000 ms becomes 3725999, giving h = 1, m = 2 and s = 5, each followed by its plural
        // unit.
        int h = (int) (countdown / (1000 * 60 * 60));
        int m = (int) ((countdown / (1000 * 60)) % 60);
        int s = (int) ((countdown / 1000) % 60);

        if (h != 0)
        {
            mTimelapseProgressText.setText(
                    h + getResources().getQuantityString(R.plurals.hours_short, h) + " " +
                    m + getResources().getQuantityString(R.plurals.minutes_short, m) + " " +
                    s + getResources().getQuantityString(R.plurals.seconds_short, s));
        }
        else if (m != 0)
        {
            mTimelapseProgressText.setText(
                    m + getResources().getQuantityString(R.plurals.minutes_short, m) + " " +
                    s + getResources().getQuantityString(R.plurals.seconds_short, s));
        }
        else
        {
            mTimelapseProgressText.setText(
                    s + getResources().getQuantityString(R.plurals.seconds_short, s));
        }
    }

    private void showQuickview(final Bitmap bitmap)
    {
        // A null bitmap clears the image, but the view is still made visible.
        if (bitmap == null)
        {
            mTimelapseQuickview.setImageDrawable(null);
        }
        else
        {
            mTimelapseQuickview.setImageBitmap(bitmap);
        }
        mTimelapseQuickview.setVisibility(View.VISIBLE);
    }

    private final BroadcastReceiver mQuickviewReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            switch (intent.getAction())
            {
                case "remoteapi.QuickviewService.EVENT_QUICKVIEW_READY":
                    // Runs only when the service has announced a new image; getQuickviewService is
                    // read at that moment.
                    showQuickview(getQuickviewService().getQuickviewBitmap());
                    break;

                default:
                    break;
            }
        }
    };

    private class CountdownTask
            extends TimerTask
    {
        @Override
        public void run()
        {
            // View updates must run on the UI thread. The null check inside runs there too, so it
            // sees the null that onStop sets.
            getActivity().runOnUiThread(() -> {
                if (mTimelapseTimer == null)
                {
                    //we are closing
                    return;
                }
                // Subtracts one timer period; the clamp below keeps the value from going negative
                // between camera reports.
                mTimelapseCountdownMs -= 33;
                // Never go below zero
                if (mTimelapseCountdownMs < 0)
                {
                    mTimelapseCountdownMs = 0;
                }
                updateTimelapseCountdown(getTimelapseRecordingStatus());
            });
        }
    }
}
