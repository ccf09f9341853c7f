/*
 * Lets the user reconnect over wifi by scanning for a known network. The scan button starts a scan
 * only when wifi is on and a last SSID is stored. A broadcast receiver, registered only between
 * onStart and onStop, passes scan results to handleWifiScanResult. That method launches
 * WifiConnectionActivity for a matching network, or else restores the idle texts. mIsScanning ties
 * a result to a scan started here. Wifi state broadcasts and disconnection events keep the
 * button's enabled state and the texts in step.
 */
package com.mivelia.one.presentation.main.welcomescreen;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.utils.Permissions;
import com.mivelia.one.presentation.wifi.WifiConnectionActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Welcome screen of the ONE application with wifi connection.
 */
public class WifiWelcomeScreenFragment extends BaseFragment implements ConnectibleWelcomeFragment {

  @BindView(R.id.wifi_welcome_connect_title)
  TextView mConnectTitle;
  @BindView(R.id.wifi_welcome_connect_description)
  TextView mConnectDescription;
  @BindView(R.id.wifi_welcome_scan_button)
  Button mScanButton;

  /**
   * Set in onAttach and cleared in onDetach, so onActivityCreated skips the permission requests
   * when the fragment is not attached.
   */
  private Context mContext;
  private Unbinder mUnbinder;

  /**
   * Fetched in onInflateView; setIsConnecting and the receiver read the wifi on/off state through
   * it.
   */
  private WifiManager mWifiManager;
  /**
   * True from a scan started by onScanButton until the next scan-results broadcast is handled.
   * Results of scans started elsewhere are therefore ignored.
   */
  private boolean mIsScanning;

  @Override
  protected String getLogTag() {
    return "WifiWelcomeScreenFragment";
  }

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
    View view = inflater.inflate(R.layout.fragment_wifi_welcome, container, false);
    mWifiManager = (WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    mUnbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onDestroyView() {
    mUnbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    if (mContext != null) {
      // Both the permission request and the location settings request use this same code.
      int requestCode = 1;
      Permissions.requestPermission((Activity)mContext, Manifest.permission.ACCESS_FINE_LOCATION, requestCode);
      Permissions.requestLocationSettingsActivation((Activity)mContext, requestCode);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration is paired with the unregister in onStop, so broadcasts arriving while the
    // fragment is stopped are not received.
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    getContext().registerReceiver(mReceiver, intentFilter);
  }

  @Override
  public void onStop() {
    getContext().unregisterReceiver(mReceiver);
    super.onStop();
  }

  @Override
  public void setIsConnecting(boolean isConnecting) {
    if (isConnecting) {
      mConnectTitle.setText(getResources().getString(R.string.welcome_connecting_title));
      mConnectDescription.setText(getResources().getString(R.string.welcome_connecting_description));
      mScanButton.setEnabled(false);
    }
    else {
      mConnectTitle.setText(getResources().getString(R.string.welcome_connect_title));
      mConnectDescription.setText(getResources().getString(R.string.welcome_connect_description));
      // The button is enabled again only if wifi is on; for example, a disconnect while wifi is
      // off leaves it disabled.
      mScanButton.setEnabled(mWifiManager.isWifiEnabled());
    }
  }

  /**
   * Called when the device connection state is modified.
   * @param event Event containing the new device connection state.
   */
  @Subscribe
  public void onEvent(DeviceConnectionStateEvent event) {
    // Only a disconnection is acted on; a connected event leaves the texts unchanged.
    if (!event.isConnected()) {
      setIsConnecting(false);
    }
  }

  @OnClick(R.id.wifi_welcome_scan_button)
  public void onScanButton() {
    WifiManager wifiManager = (WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    // With wifi off the click returns without changing anything on screen.
    if (!wifiManager.isWifiEnabled()) {
      return;
    }

    String ssid = AppSettings.getWifiLastSsid(getContext());
    // Without a stored SSID the click does nothing. Otherwise the texts switch to connecting and
    // the button is disabled before the scan begins.
    if (ssid != null) {
      setIsConnecting(true);
      mIsScanning = true;
      wifiManager.startScan();
    }
  }

  /**
   * Starts the wifi connection to the last SSID if it is among the scan results,
   * or else to a "Bon_week_end" network if one was found.
   * Otherwise the connecting state is reset.
   */
  private void handleWifiScanResult() {
    // Drops results that no scan from onScanButton asked for.
    if (!mIsScanning) {
      return;
    }

    String ssidToConnect = AppSettings.getWifiLastSsid(getContext());
    WifiManager wifiManager = (WifiManager)getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    List<ScanResult> results = wifiManager.getScanResults();

    boolean networkExists = false;
    // Exact, case-sensitive comparison with each result's SSID.
    if (ssidToConnect != null) {
      for (ScanResult result : results) {
        if (ssidToConnect.equals(result.SSID)) {
          networkExists = true;
        }
      }
    }

    // Fallback when the last SSID is not found. Any SSID containing "Bon_week_end" counts, and the
    // connection then uses exactly that name; for example, a result named "Bon_week_end_2" leads
    // to connecting to "Bon_week_end".
    if (!networkExists) {
      for (ScanResult result : results) {
        if (result.SSID.contains("Bon_week_end")) {
          networkExists = true;
          ssidToConnect = "Bon_week_end";
        }
      }
    }

    if (networkExists) {
      Intent intent = WifiConnectionActivity.createIntent(getContext(), ssidToConnect);
      // Starts the activity in a fresh task and clears the current one, so this screen does not
      // stay on the back stack.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
    else {
      setIsConnecting(false);
    }

    // Cleared after either branch, so later scan results are ignored until the button is pressed
    // again.
    mIsScanning = false;
  }

  /**
   * Receive the Wifi scan results and the Wifi state changes.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // An intent without an action matches neither case and is ignored.
      if (action == null) {
        return;
      }

      switch (action) {
        case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
          handleWifiScanResult();
          break;
        case WifiManager.WIFI_STATE_CHANGED_ACTION:
          // Follows wifi on/off changes directly. If wifi is on, this enables the button even
          // while connecting, when setIsConnecting had disabled it.
          mScanButton.setEnabled(mWifiManager.isWifiEnabled());
          break;
        default:
          break;
      }
    }
  };
}
