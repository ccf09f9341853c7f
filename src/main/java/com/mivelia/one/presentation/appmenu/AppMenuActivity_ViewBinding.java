/*
 * Wires AppMenuActivity's close button: the constructor finds the view, stores it in the
 * activity's field and routes clicks to onCloseButton. unbind reverses this and may run only once.
 */
package com.mivelia.one.presentation.appmenu;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;

public class AppMenuActivity_ViewBinding implements Unbinder {
  private AppMenuActivity target;

  /**
   * Kept so that unbind can detach the click listener from the same view.
   */
  private View view2131296308;

  public AppMenuActivity_ViewBinding(final AppMenuActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.app_menu_close_button, "field 'mCloseButton' and method 'onCloseButton'");
    target.mCloseButton = Utils.castView(view, R.id.app_menu_close_button, "field 'mCloseButton'", ImageButton.class);
    view2131296308 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a fast double tap does not pop
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseButton(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    AppMenuActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCloseButton = null;

    view2131296308.setOnClickListener(null);
    view2131296308 = null;
  }
}
