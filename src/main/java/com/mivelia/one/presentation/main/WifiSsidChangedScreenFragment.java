/*
 * Shows a screen saying the phone's Wi-Fi network differs from the last saved SSID, and lets the
 * user rescan for that network or return to the main screen. When the view is inflated, a
 * 20-second countdown runs on the handler and keeps both buttons disabled; when it ends, retry is
 * enabled only if Wi-Fi is on. Retry sets the scanning flag and starts a scan. The receiver,
 * registered between onResume and onPause, passes scan results to handleWifiScanResult, which
 * opens the Wi-Fi connection screen if the saved SSID is in range. The countdown, the scanning
 * flag and the retry-allowed flag are shared by the runnables, the receiver and the click
 * handlers, all of which run on the main thread.
 */
package com.mivelia.one.presentation.main;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.utils.Permissions;
import com.mivelia.one.presentation.wifi.WifiConnectionActivity;

import java.util.List;

public class WifiSsidChangedScreenFragment extends BaseFragment {

    @BindView(R.id.wifi_title_changed)
    TextView mConnectionTitle;

    @BindView(R.id.wifi_message_changed)
    TextView mConnectionMessage;

    @BindView(R.id.wifi_image_changed)
    ImageView mConnectionImage;

    @BindView(R.id.wifi_retry_button_changed)
    Button mRetryButton;

    @BindView(R.id.wifi_cancel_button_changed)
    Button mCancelButton;

    private Unbinder mUnbinder;

    /**
     * Loops while the image shows it: each time it ends, the callback posts mAnimationRunnable to
     * restart it.
     */
    private AnimatedVectorDrawableCompat mScanningAnimation;

    /**
     * True from the moment a retry starts a scan until a scan result arrives, the scan is refused,
     * or the fragment pauses; scan broadcasts are ignored while it is false.
     */
    private boolean mIsScanning;

    private WifiManager mWifiManager;

    /**
     * Whether retry may be enabled once the countdown ends; it follows the Wi-Fi enabled state as
     * reported by the receiver.
     */
    private boolean mShouldEnableRetryButton = true;

    /**
     * Seconds left before the buttons unlock, counted down by mWifiTimeoutTickRunnable.
     */
    private int mTickLeftCount;

    /**
     * Held from onAttach to onDetach so onActivityCreated can tell whether the fragment is still
     * attached.
     */
    private Context mContext;

    /**
     * Created on the thread that builds the fragment, so posted runnables run there and can touch
     * views.
     */
    private Handler mHandler = new Handler();

    private Runnable mAnimationRunnable = new Runnable() {
        public void run() {
            mScanningAnimation.start();
        }
    };

    private Runnable mWifiTimeoutTickRunnable = new Runnable() {
        @Override
        public void run() {
            // Starting from 21, the first call (made directly from onInflateView) shows 20, and
            // every later tick comes one second after the previous one; 20 seconds later the count
            // reaches 0 and the rescheduling stops.
            mTickLeftCount -= 1;
            boolean tickFinished = mTickLeftCount <= 0;

            // Cancel stays disabled for the whole countdown, and retry stays disabled until it
            // ends.
            mCancelButton.setEnabled(tickFinished);

            if (tickFinished) {
                mRetryButton.setEnabled(mShouldEnableRetryButton);
                mRetryButton.setText(R.string.wifi_ssid_changed_retry);
            }
            else {
                mRetryButton.setText(getString(R.string.wifi_ssid_changed_retry) + " (" + mTickLeftCount + ")");
                mHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
            }
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    handleWifiScanResult();
                    break;
                case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                    // While the countdown runs, the new state is only stored; the last tick
                    // applies it.
                    mShouldEnableRetryButton = mWifiManager.isWifiEnabled();
                    if (mTickLeftCount <= 0) {
                        mRetryButton.setEnabled(mShouldEnableRetryButton);
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onDetach() {
        mContext = null;
        super.onDetach();
    }


    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_ssid_changed, container, false);

        mWifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        mUnbinder = ButterKnife.bind(this, view);

        mConnectionTitle.setText(R.string.wifi_ssid_changed_title);

        mConnectionMessage.setText(getResources().getString(R.string.wifi_ssid_changed_message));
        // Inserts the last saved SSID into the message's format string.
        mConnectionMessage.setText(String.format(getResources().getString(R.string.wifi_ssid_changed_message), AppSettings.getWifiLastSsid(getContext())));

        mScanningAnimation = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.avd_wifi_scanning);

        mScanningAnimation.registerAnimationCallback(new android.support.graphics.drawable.Animatable2Compat.AnimationCallback() {
            @Override
            public void onAnimationEnd(final Drawable drawable) {
                // Restarts the animation 200 ms after it ends (one second divided by 5).
                mHandler.postDelayed(mAnimationRunnable, DateUtils.SECOND_IN_MILLIS / 5);
            }
        });

        mScanningAnimation.start();

        if (!mWifiManager.isWifiEnabled()) {
            mShouldEnableRetryButton = false;
        }
        // Disabled before the first tick whatever the Wi-Fi state, so retry cannot be pressed
        // during the countdown.
        mRetryButton.setEnabled(false);
        mTickLeftCount = 21;

        // Runs the first tick synchronously, so the label shows the count as soon as the view
        // appears.
        mWifiTimeoutTickRunnable.run();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Pending runnables touch bound views and the animation, so they are removed before the
        // views are unbound. The animation's end callback goes first, so it posts no restart.
        mScanningAnimation.clearAnimationCallbacks();
        mHandler.removeCallbacks(mWifiTimeoutTickRunnable);
        mHandler.removeCallbacks(mAnimationRunnable);
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mContext != null) {
            // Requests fine location permission and location settings, each with request code 1;
            // recent Android versions return Wi-Fi scan results only with these.
            Permissions.requestPermission((Activity) mContext, Manifest.permission.ACCESS_FINE_LOCATION, 1);
            Permissions.requestLocationSettingsActivation((Activity) mContext, 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        getContext().unregisterReceiver(mReceiver);
        // The results of a running scan would be missed, so retry is offered again.
        if (mIsScanning) {
            setScanning(false);
        }
        super.onPause();
    }

    @OnClick(R.id.wifi_retry_button_changed)
    public void onRetryButton() {

        // With Wi-Fi off, no scan can run, so the click does nothing.
        if (!mWifiManager.isWifiEnabled()) {

            return;
        }

        String lastWifiSsid = AppSettings.getWifiLastSsid(getContext());
        // With no saved SSID there is nothing to look for, and the button stays as it is.
        if (lastWifiSsid != null) {
            // Scanning is flagged before startScan so the result broadcast is not ignored; a
            // refused scan clears it again.
            setScanning(true);

            if (!mWifiManager.startScan()) {
                setScanning(false);
            }
        }
    }

    @OnClick(R.id.wifi_cancel_button_changed)
    public void onCancelButton() {
        Intent intent = new Intent(getContext(), MainActivity.class);
        // MainActivity starts in a new task and clears the current one, so the back button cannot
        // return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void handleWifiScanResult() {
        // Ignores scan results that arrive without a scan started by retry.
        if (!mIsScanning) {

            return;
        }

        String lastWifiSsid = AppSettings.getWifiLastSsid(getContext());

        boolean lastWifiFound = false;
        List<ScanResult> scanResults = mWifiManager.getScanResults();
        if (lastWifiSsid != null) {
            // SSIDs are compared exactly and case-sensitively; the first match ends the search.
            for (ScanResult scanResult : scanResults) {
                if (lastWifiSsid.equals(scanResult.SSID)) {
                    lastWifiFound = true;
                    break;
                }
            }
        }

        if (lastWifiFound) {
            Intent intent = WifiConnectionActivity.createIntent(getContext(), lastWifiSsid);
            // The connection screen replaces the whole task, so this screen leaves the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Scanning is cleared even when the network was not found, so the user can retry.
        setScanning(false);
    }

    private void setScanning(boolean scanning) {
        // The retry button and the image both follow the scanning flag: while scanning, retry is
        // disabled and the animated drawable is shown.
        mRetryButton.setEnabled(!scanning);
        if (scanning) {
            mConnectionImage.setImageDrawable(mScanningAnimation);
        }
        else {
            mConnectionImage.setImageResource(R.drawable.ic_wifi_scan);
        }
        mIsScanning = scanning;
    }

    @Override
    protected String getLogTag() {
        return "WifiSsidChangedScreenFragment";
    }
}
