/*
 * Binds AppMenuButton's mBadgeView from its inflated layout and clears it again on unbind, which
 * may run only once.
 */
package com.mivelia.one.presentation.appmenu;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class AppMenuButton_ViewBinding implements Unbinder {
  private AppMenuButton target;

  public AppMenuButton_ViewBinding(AppMenuButton target, View source) {
    this.target = target;

    // The lookup also checks that the view is a TextView before assigning it.
    target.mBadgeView = Utils.findRequiredViewAsType(source, R.id.app_menu_button_badge, "field 'mBadgeView'", TextView.class);
  }

  @Override
  public void unbind() {
    AppMenuButton target = this.target;
    // Repeating unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBadgeView = null;
  }
}
