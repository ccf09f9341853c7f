/*
 * Binds AppMenuFragment's six clickable views: it stores the three it needs as fields and routes
 * each view's clicks to its handler. Each view is also kept in a private field so that unbind can
 * detach every listener. unbind clears the fields and listeners and may run only once.
 */
package com.mivelia.one.presentation.appmenu;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class AppMenuFragment_ViewBinding implements Unbinder {
  private AppMenuFragment target;

  /**
   * One field per clickable view, holding it only until unbind removes its listener.
   */
  private View view2131296310;

  private View view2131296312;

  private View view2131296309;

  private View view2131296314;

  private View view2131296313;

  private View view2131296304;

  public AppMenuFragment_ViewBinding(final AppMenuFragment target, View source) {
    this.target = target;

    View view;
    // The description text names the field and method affected if the view is missing from the
    // layout.
    view = Utils.findRequiredView(source, R.id.app_menu_firmware_update_button, "field 'mFirmwareUpdateButton' and method 'onFirmwareUpdateButton'");
    target.mFirmwareUpdateButton = Utils.castView(view, R.id.app_menu_firmware_update_button, "field 'mFirmwareUpdateButton'", AppMenuButton.class);
    view2131296310 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFirmwareUpdateButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_menu_message_center_button, "field 'mMessageCenterButton' and method 'onMessageCenterButton'");
    target.mMessageCenterButton = Utils.castView(view, R.id.app_menu_message_center_button, "field 'mMessageCenterButton'", AppMenuButton.class);
    view2131296312 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onMessageCenterButton();
      }
    });
    // The developer button is stored as a plain View, so unlike the two buttons above it skips the
    // castView call.
    view = Utils.findRequiredView(source, R.id.app_menu_developer_menu_button, "field 'mDeveloperMenuButton' and method 'onDeveloperMenuButton'");
    target.mDeveloperMenuButton = view;
    view2131296309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDeveloperMenuButton();
      }
    });
    // The support, shop and about views need no field on the fragment; only their clicks are
    // wired.
    view = Utils.findRequiredView(source, R.id.app_menu_support_button, "method 'onAboutSupportButton'");
    view2131296314 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAboutSupportButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_menu_shop_button, "method 'onAboutAccessoriesButton'");
    view2131296313 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAboutAccessoriesButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.app_menu_about_button, "method 'onAboutButton'");
    view2131296304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAboutButton();
      }
    });
  }

  @Override
  public void unbind() {
    AppMenuFragment target = this.target;
    // Clearing target first makes any later unbind throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the three fields the fragment declares are nulled; the other views were never assigned
    // to it.
    target.mFirmwareUpdateButton = null;
    target.mMessageCenterButton = null;
    target.mDeveloperMenuButton = null;

    // Listeners are removed so that the views no longer call into the fragment.
    view2131296310.setOnClickListener(null);
    view2131296310 = null;
    view2131296312.setOnClickListener(null);
    view2131296312 = null;
    view2131296309.setOnClickListener(null);
    view2131296309 = null;
    view2131296314.setOnClickListener(null);
    view2131296314 = null;
    view2131296313.setOnClickListener(null);
    view2131296313 = null;
    view2131296304.setOnClickListener(null);
    view2131296304 = null;
  }
}
