/*
 * Shows the latest captured image full screen and hides it after a timeout or on any touch. When
 * the quickview service connects in onStart, a local broadcast receiver is registered. Each
 * "quickview ready" event fetches the bitmap from the service, fades it in and restarts the timer.
 * onStop cancels the timer, unbinds the service and unregisters the receiver. Hiding clears the
 * image and tells the attached Listener, so the host must implement Listener; the context is cast
 * to it in onAttach.
 */
package com.mivelia.one.presentation.capture.viewfinder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.stream.QuickviewService;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.utils.RestartableCountdownTimer;

import kotlin.Unit;

public class QuickviewFragment extends BaseFragment implements View.OnTouchListener {

    public interface Listener {
        void onQuickviewEnd();
    }

    private Unbinder mUnbinder;

    @BindView(R.id.capture_quickview_image)
    ImageView mQuickviewImageView;

    private Listener mListener;
    private RestartableCountdownTimer mQuickviewTimer;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement Listener fails at attach time with a clear message,
            // not later in hideQuickview.
            mListener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement QuickviewFragment.Listener");
        }

        final int quickviewDuration = AppSettings.getQuickviewDuration(context);
        // With a duration of zero or less no timer is created, so the image stays until the user
        // touches the view.
        if (quickviewDuration > 0) {
            mQuickviewTimer = new RestartableCountdownTimer(quickviewDuration, 100 /*ms*/) {
                @Override
                public void onFinish() {
                    hideQuickview();
                }
            };
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_capture_quickview, container, /* attachToRoot */ false);
        mUnbinder = ButterKnife.bind(this, fragmentView);
        // Any touch on the fragment's root view dismisses the quickview through onTouch.
        fragmentView.setOnTouchListener(this);
        return fragmentView;
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Connect QuickviewService
        getQuickviewServiceConnector().bind(getContext(), null, true,
                (quickviewService) -> {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("remoteapi.QuickviewService.EVENT_QUICKVIEW_READY");
                    // The receiver is registered only after the service connects, because
                    // onReceive asks the service for the bitmap.
                    LocalBroadcastManager.getInstance(getContext()).registerReceiver(mQuickviewServiceReceiver, filter);
                    return Unit.INSTANCE;
                }
        );
    }

    @Override
    public void onStop() {
        if (mQuickviewTimer != null) {
            // Stopping the timer first keeps onFinish from hiding and notifying the listener after
            // the fragment has stopped.
            mQuickviewTimer.cancel();
        }

        // Disconnect QuickviewService
        getQuickviewServiceConnector().unbind(
                (QuickviewService quickviewService) -> {
                    // Unregistering inside the unbind callback mirrors the register in onStart, so
                    // the pair stays balanced across start and stop.
                    LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mQuickviewServiceReceiver);
                    return Unit.INSTANCE;
                }
        );

        super.onStop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        hideQuickview();
        // Returning false leaves the touch unconsumed, so other handlers still receive it.
        return false;
    }

    private void showQuickview(Bitmap quickviewBitmap) {
        CameraService cameraService = getCameraService();
        // The rotation is set on every show, so flipping the camera between captures turns the
        // next image the right way up.
        if (cameraService != null && cameraService.isCameraUpsideDown()) {
            mQuickviewImageView.setRotation(180f);
        } else {
            mQuickviewImageView.setRotation(0f);
        }
        // A null bitmap clears the view instead of keeping the previous capture on screen.
        if (quickviewBitmap == null) {
            mQuickviewImageView.setImageDrawable(null);
        } else {
            mQuickviewImageView.setImageBitmap(quickviewBitmap);
        }
        // Starting from fully transparent makes every new image fade in, even if the previous one
        // was still showing.
        mQuickviewImageView.setAlpha(0f);
        mQuickviewImageView.animate()
                .alpha(1f)
                .setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        if (mQuickviewTimer != null) {
            // Restarting gives each new image the full display time, not whatever was left from
            // the previous one.
            mQuickviewTimer.restart();
        }
    }

    private void hideQuickview() {
        if (mQuickviewTimer != null) {
            // Cancelling matters when hiding comes from a touch; otherwise the running timer would
            // hide again and notify the listener a second time.
            mQuickviewTimer.cancel();
        }
        mQuickviewImageView.setImageDrawable(null);
        mListener.onQuickviewEnd();
    }

    private final BroadcastReceiver mQuickviewServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action) {
                case "remoteapi.QuickviewService.EVENT_QUICKVIEW_READY": {
                    // Only this action is handled; any other action falls through the switch and
                    // is ignored.
                    showQuickview(getQuickviewService().getQuickviewBitmap());
                    break;
                }
            }
        }
    };

    @Override
    protected String getLogTag() {
        return "QuickviewFragment";
    }
}
