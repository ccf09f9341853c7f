/*
 * Hosts the welcome screen and keeps it in step with the device connection. On a fresh start it
 * picks the SSID-changed, Wi-Fi or plain welcome fragment. On each resume, and when the
 * communication service binds, it chooses an endpoint if nothing is connected. It then swaps the
 * welcome fragment to match the connection mode and marks it as connecting or not. When the state
 * service reports a Wi-Fi connection in progress, it hands over to the Wi-Fi connection activity
 * in a new task, and a hidden corner-tap gesture opens the developer menu.
 */
package com.mivelia.one.presentation.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import butterknife.ButterKnife;

import com.mivelia.camera.piserver.PiServerEndpoint;
import com.mivelia.camera.simulator.SimulatorEndpoint;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionMode;
import com.mivelia.infrastructure.communication.DeviceConnectionState;
import com.mivelia.infrastructure.communication.endpoints.UsbEndpoint;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.app.StateService;
import com.mivelia.one.base.BaseActivity;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.main.developermenu.DeveloperMenuActivity;
import com.mivelia.one.presentation.main.welcomescreen.ConnectibleWelcomeFragment;
import com.mivelia.one.presentation.main.welcomescreen.WelcomeScreenFragment;
import com.mivelia.one.presentation.main.welcomescreen.WifiWelcomeScreenFragment;
import com.mivelia.one.presentation.utils.Permissions;
import com.mivelia.one.presentation.wifi.WifiConnectionActivity;

import timber.log.Timber;

public class MainActivity extends BaseActivity {

    /**
     * Time of the last counted corner tap, compared with the next tap to enforce the 500 ms gap.
     */
    private long mDeveloperEasterEggLastTapTimestamp;

    /**
     * Consecutive corner taps so far; reset to 0 by a slow or misplaced tap and after the tenth.
     */
    private int mDeveloperEasterEggTapCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ButterKnife.bind(this);

        // With saved state the fragment manager restores the existing fragment, so adding another
        // here would stack a second one.
        if (savedInstanceState == null) {
            BaseFragment fragment;
            if (AppSettings.isWifiLastConnection(this)) {
                // The SSID-changed screen is shown only when the launching intent asks for it and
                // the last connection was Wi-Fi.
                boolean ssidChanged = getIntent().getBooleanExtra(
                        "EXTRA_SHOW_SSID_CHANGED_SCREEN", false);
                fragment = ssidChanged
                        ? new WifiSsidChangedScreenFragment()
                        : new WifiWelcomeScreenFragment();
            } else {
                fragment = new WelcomeScreenFragment();
            }

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.welcome_fragment, fragment).commit();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("Received new intent");
        // Stores the new intent so later getIntent calls see it instead of the one that started
        // the activity.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the one passed to displayLocationSettingsRequest below, so this logs the
        // answer to that settings prompt.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Timber.i("Location Settings is activated.");
            } else {
                Timber.i("Location Settings is not activated yet.");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, but checkCommunicationMode returns early until the communication
        // service is bound; onCommunicationServiceConnected covers that case.
        checkCommunicationMode();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Received permission result for access fine location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With the location permission granted, the location settings prompt follows, and
                // its result returns through onActivityResult with the same code 1.
                Permissions.displayLocationSettingsRequest(this, 1);
            } else {
                Timber.i("access_fine_location permission denied");
            }
        }
    }

    @Override
    public void onCommunicationServiceConnected(CommunicationService communicationService) {
        super.onCommunicationServiceConnected(communicationService);
        checkCommunicationMode();
    }

    @Override
    public void onStateServiceConnected(StateService stateService) {
        super.onStateServiceConnected(stateService);

        if (getStates().contains(StateService.State.WIFI_CONNECTION)) {
            Intent intent = new Intent(this, WifiConnectionActivity.class);
            // CLEAR_TASK with NEW_TASK discards this activity's task, so back does not return to
            // the welcome screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Side of the square touch zone in the bottom-right corner; e.g. at a density of 2.0, 56
        // dp is 112 px.
        int size56dp = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 56, metrics);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long timestamp = System.currentTimeMillis();
            long timeSinceTap = timestamp - mDeveloperEasterEggLastTapTimestamp;
            // The first tap is accepted at any time, and each later one must follow within 500 ms.
            // On a 1080x1920 screen with a 112 px zone, x must lie strictly between 968 and 1080
            // and y strictly between 1808 and 1920.
            if ((timeSinceTap < 500 || mDeveloperEasterEggTapCount == 0)
                    && event.getX() < metrics.widthPixels
                    && event.getX() > metrics.widthPixels - size56dp
                    && event.getY() < metrics.heightPixels
                    && event.getY() > metrics.heightPixels - size56dp) {
                ++mDeveloperEasterEggTapCount;
                // The tenth tap opens the menu and restarts the count.
                if (mDeveloperEasterEggTapCount == 10) {
                    mDeveloperEasterEggTapCount = 0;
                    startActivity(
                            new Intent(this, DeveloperMenuActivity.class));
                }
                mDeveloperEasterEggLastTapTimestamp = timestamp;
            } else {
                mDeveloperEasterEggTapCount = 0;
            }
        }

        // Returning false leaves every touch unconsumed.
        return false;
    }

    private void checkCommunicationMode() {
        CommunicationService communicationService = getCommunicationService();
        if (communicationService == null) {
            return;
        }

        // An endpoint is chosen only when nothing is connected; an active connection is left alone
        // and only the fragment is updated.
        if (communicationService.getState() == DeviceConnectionState.NOT_CONNECTED) {
            // No active communication mode.

            // Check if a known device is connected through USB.
            UsbDevice usbDevice = communicationService.findUsbDevice();
            // Preference order: a found USB device first, then the Pi camera server, then the
            // camera simulator when settings enable them; otherwise the mode is set to NONE.
            if (usbDevice != null) {
                // Setup the device communication interface.
                UsbEndpoint endpoint = new UsbEndpoint(usbDevice);
                communicationService.setMode(DeviceConnectionMode.USB, endpoint);
            } else if (AppSettings.isNeedToEnablePiCameraServer(this)) {
                // Or check if PiServer is enabled.
                String host = AppSettings.getPiCameraServerHost(this);
                PiServerEndpoint endpoint = new PiServerEndpoint(host);
                communicationService.setMode(DeviceConnectionMode.USB, endpoint);
            } else if (AppSettings.isNeedToEnableCameraSimulator(this)) {
                // Or fallback to camera simulator if enabled.
                int latency = AppSettings.getCameraSimulatorCommunicationLatency(this);
                SimulatorEndpoint endpoint = new SimulatorEndpoint(latency);
                communicationService.setMode(DeviceConnectionMode.USB, endpoint);
            } else {
                communicationService.setMode(DeviceConnectionMode.NONE);
            }
        }

        // Replace WelcomeScreenFragment with WifiWelcomeScreenFragment or vice-versa
        // depending on the connection mode.

        replaceFragment();
    }

    private void replaceFragment() {
        CommunicationService communicationService = getCommunicationService();
        if (communicationService == null) {
            return;
        }

        // Only connectible welcome fragments are updated; any other fragment in the container is
        // left untouched.
        if ((getSupportFragmentManager().findFragmentById(R.id.welcome_fragment)
                instanceof ConnectibleWelcomeFragment)) {
            ConnectibleWelcomeFragment connectibleWelcomeFragment =
                    (ConnectibleWelcomeFragment) getSupportFragmentManager().findFragmentById(R.id.welcome_fragment);
            if (communicationService.getState() != DeviceConnectionState.NOT_CONNECTED) {
                boolean isUsb = communicationService.getMode() == DeviceConnectionMode.USB;
                boolean isWifi = communicationService.getMode() == DeviceConnectionMode.WIFI;

                BaseFragment newFragment = null;
                // A swap happens only when the fragment type does not match the mode, e.g. the
                // plain welcome screen while a Wi-Fi connection is active.
                if (connectibleWelcomeFragment instanceof WelcomeScreenFragment && isWifi) {
                    newFragment = new WifiWelcomeScreenFragment();
                } else if (connectibleWelcomeFragment instanceof WifiWelcomeScreenFragment && isUsb) {
                    newFragment = new WelcomeScreenFragment();
                }

                if (newFragment != null) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.welcome_fragment, newFragment).commit();
                    // Runs the replacement at once so the new fragment is in place before
                    // setIsConnecting is called on it.
                    getSupportFragmentManager().executePendingTransactions();
                    connectibleWelcomeFragment = (ConnectibleWelcomeFragment) newFragment;
                }
                connectibleWelcomeFragment.setIsConnecting(true);
            } else {
                // With no connection the current fragment is kept and only told it is not
                // connecting.
                connectibleWelcomeFragment.setIsConnecting(false);
            }
        }
    }

    @Override
    protected boolean isAvailableOnlyWhenConnected() {
        return false;
    }

    @Override
    protected boolean isAvailableOnlyWhenDisconnected() {
        return true;
    }

    @Override
    protected String getLogTag() {
        return MainActivity.class.getSimpleName();
    }

}
