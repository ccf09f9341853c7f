/*
 * Looks up the welcome layout's title, description, ONE image and USB-C image views and stores
 * them in the fragment's fields, then clears those fields again on unbind. The constructor fails
 * at once if any id is missing or has the wrong type, and the error names the field it was meant
 * for.
 */
package com.mivelia.one.presentation.main.welcomescreen;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class WelcomeScreenFragment_ViewBinding implements Unbinder {

  private WelcomeScreenFragment target;

  public WelcomeScreenFragment_ViewBinding(WelcomeScreenFragment target, View source) {
    this.target = target;

    target.mConnectTitle = Utils.findRequiredViewAsType(source, R.id.welcome_connect_title, "field 'mConnectTitle'", TextView.class);
    target.mConnectDescription = Utils.findRequiredViewAsType(source, R.id.welcome_connect_description, "field 'mConnectDescription'", TextView.class);
    target.mOneImage = Utils.findRequiredViewAsType(source, R.id.welcome_one_image, "field 'mOneImage'", ImageView.class);
    target.mUsbCImage = Utils.findRequiredViewAsType(source, R.id.welcome_usbc_image, "field 'mUsbCImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    WelcomeScreenFragment target = this.target;

    // A null target means unbind already ran, so a second call throws instead of silently passing.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.mConnectTitle = null;
    target.mConnectDescription = null;
    target.mOneImage = null;
    target.mUsbCImage = null;
  }
}
