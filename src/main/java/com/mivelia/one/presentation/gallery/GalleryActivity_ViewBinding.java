/*
 * Wires GalleryActivity's four view fields and three click handlers to views in the given layout
 * root, and undoes all of it in unbind. Each lookup throws if the id is missing or the view has
 * the wrong type, naming the field or method in the message. The three clickable views are kept in
 * fields so unbind can remove their listeners.
 */
package com.mivelia.one.presentation.gallery;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivelia.one.R;
import com.mivelia.one.presentation.appmenu.messagecenter.MessageView;

public class GalleryActivity_ViewBinding implements Unbinder {
  private GalleryActivity target;

  private View view2131296511;

  private View view2131296507;

  private View view2131296494;

  public GalleryActivity_ViewBinding(final GalleryActivity target, View source) {
    this.target = target;

    View view;
    target.mMenuBadge = Utils.findRequiredViewAsType(source, R.id.gallery_menu_badge, "field 'mMenuBadge'", TextView.class);
    // The thumbnails button is looked up once and serves both as the mThumbnailsButton field and
    // as the onThumbnailsButton click target.
    view = Utils.findRequiredView(source, R.id.gallery_thumbnails_button, "field 'mThumbnailsButton' and method 'onThumbnailsButton'");
    target.mThumbnailsButton = Utils.castView(view, R.id.gallery_thumbnails_button, "field 'mThumbnailsButton'", ImageButton.class);
    view2131296511 = view;
    // Debounced: clicks arriving before the listener's posted reset are dropped, so a quick double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThumbnailsButton();
      }
    });
    target.mMessageToaster = Utils.findRequiredViewAsType(source, R.id.gallery_message_toaster, "field 'mMessageToaster'", MessageView.class);
    target.mToolbar = Utils.findRequiredView(source, R.id.gallery_toolbar, "field 'mToolbar'");
    view = Utils.findRequiredView(source, R.id.gallery_menu_button, "method 'onMenuButton'");
    view2131296507 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.gallery_capture_button, "method 'onCaptureButton'");
    view2131296494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCaptureButton();
      }
    });
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    // Nulling target first marks the binding cleared, so a second unbind throws instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // With the fields nulled, GalleryActivity's toolbar hide callback skips a view that is no
    // longer bound.
    target.mMenuBadge = null;
    target.mThumbnailsButton = null;
    target.mMessageToaster = null;
    target.mToolbar = null;

    view2131296511.setOnClickListener(null);
    view2131296511 = null;
    view2131296507.setOnClickListener(null);
    view2131296507 = null;
    view2131296494.setOnClickListener(null);
    view2131296494 = null;
  }
}
