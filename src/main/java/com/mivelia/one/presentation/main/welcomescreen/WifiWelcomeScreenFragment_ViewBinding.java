/*
 * Binds the wifi welcome layout's title, description and scan button to the fragment's fields. It
 * also sends scan button clicks to onScanButton through a debouncing listener. The button view is
 * kept so that unbind can detach that listener.
 */
package com.mivelia.one.presentation.main.welcomescreen;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class WifiWelcomeScreenFragment_ViewBinding implements Unbinder {

  private WifiWelcomeScreenFragment target;
  private View scanButtonView;

  public WifiWelcomeScreenFragment_ViewBinding(WifiWelcomeScreenFragment target, View source) {
    this.target = target;

    target.mConnectTitle = Utils.findRequiredViewAsType(source, R.id.wifi_welcome_connect_title, "field 'mConnectTitle'", TextView.class);
    target.mConnectDescription = Utils.findRequiredViewAsType(source, R.id.wifi_welcome_connect_description, "field 'mConnectDescription'", TextView.class);
    // The view is looked up once and serves both the field and the click handler. The description
    // names both, so a missing id reports each one.
    View scanButtonView = Utils.findRequiredView(source, R.id.wifi_welcome_scan_button, "field 'mScanButton' and method 'onScanButton'");
    target.mScanButton = Utils.castView(scanButtonView, R.id.wifi_welcome_scan_button, "field 'mScanButton'", Button.class);
    this.scanButtonView = scanButtonView;
    // The debouncing listener filters rapid repeat taps, so a quick double tap does not run
    // onScanButton twice.
    scanButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onScanButton();
      }
    });
  }

  @Override
  public void unbind() {
    WifiWelcomeScreenFragment target = this.target;

    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mConnectTitle = null;
    target.mConnectDescription = null;
    target.mScanButton = null;

    // Removing the listener drops the button's hold on the fragment, which the anonymous listener
    // captured through target.
    scanButtonView.setOnClickListener(null);
    scanButtonView = null;
  }
}
