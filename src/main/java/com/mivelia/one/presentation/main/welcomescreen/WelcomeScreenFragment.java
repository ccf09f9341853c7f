package com.mivelia.one.presentation.main.welcomescreen;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent;
import com.mivelia.one.R;
import com.mivelia.one.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

/**
 * Default welcome screen of the ONE application, with "help" and "download" actions.
 */
public class WelcomeScreenFragment extends BaseFragment implements ConnectibleWelcomeFragment {

  @BindView(R.id.welcome_connect_title)
  TextView mConnectTitle;
  @BindView(R.id.welcome_connect_description)
  TextView mConnectDescription;
  @BindView(R.id.welcome_one_image)
  ImageView mOneImage;
  @BindView(R.id.welcome_usbc_image)
  ImageView mUsbCImage;

  private Unbinder mUnbinder;

  /**
   * Built for each view by initOneAnimation. Started in onStart and cancelled in onStop, so the
   * animation runs only while the fragment is started.
   */
  private AnimatorSet mOneAnimation;

  @Override
  protected String getLogTag() {
    return "WelcomeScreenFragment";
  }

  @Override
  public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_welcome, container, false);

    TextView helpDescription = view.findViewById(R.id.welcome_help_description);
    helpDescription.setMovementMethod(LinkMovementMethod.getInstance());

    TextView downloadDescription = view.findViewById(R.id.welcome_download_description);
    downloadDescription.setText(getDownloadDescriptionSpannable(downloadDescription.getPaint().getFontMetrics()));

    // Keep initOneAnimation after this call: it uses mOneImage and mUsbCImage as animation
    // targets.
    mUnbinder = ButterKnife.bind(this, view);
    initOneAnimation();
    return view;
  }

  @Override
  public void onDestroyView() {
    // Unbinding nulls the bound views; a second unbind throws IllegalStateException.
    mUnbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public void onStart() {
    super.onStart();
    mOneAnimation.start();
  }

  @Override
  public void onStop() {
    mOneAnimation.cancel();
    super.onStop();
  }

  @Override
  public void setIsConnecting(boolean isConnecting) {
    // Uses the bound views, so it may only be called between onInflateView and onDestroyView;
    // outside that window they are null.
    if (isConnecting) {
      mConnectTitle.setText(getResources().getString(R.string.welcome_connecting_title));
      mConnectDescription.setText(getResources().getString(R.string.welcome_connecting_description));
    }
    else {
      mConnectTitle.setText(getResources().getString(R.string.welcome_connect_title));
      mConnectDescription.setText(getResources().getString(R.string.welcome_connect_description));
    }
  }

  /**
   * Called when the device connection state is modified.
   * @param event Event containing the new device connection state.
   */
  @Subscribe
  public void onEvent(DeviceConnectionStateEvent event) {
    // Only a disconnection resets the texts; a connected event leaves the current state shown.
    if (!event.isConnected()) {
      setIsConnecting(false);
    }
  }

  /**
   * Initializes the ONE+USB animation.
   */
  private void initOneAnimation() {
    // The same animator resource is loaded twice because an ObjectAnimator has a single target,
    // and each image needs its own instance.
    ObjectAnimator oneAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(getContext(), R.animator.welcome_float);
    ObjectAnimator usbcAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(getContext(), R.animator.welcome_float);

    oneAnimator.setTarget(mOneImage);
    usbcAnimator.setTarget(mUsbCImage);

    mOneAnimation = new AnimatorSet();
    mOneAnimation.playTogether(oneAnimator, usbcAnimator);
  }

  /**
   * Create the SpannableString of the "download" description text, with the ":download_btn:" marker
   * replaced by the download icon.
   * @param fontMetrics The FontMetrics of the label used to display the text in the TextView.
   * @return The SpannableString of the "download" description text, or the string without the download icon
   * if the marker is missing or the icon couldn't be loaded.
   */
  private SpannableString getDownloadDescriptionSpannable(Paint.FontMetrics fontMetrics) {
    // Icon side equals the text line height, rounded to the nearest pixel; ascent is negative.
    // Example: ascent -14.2, descent 3.7 gives 17.9 + 0.5 = 18.4, so 18 px.
    int downloadIconSize = (int)(fontMetrics.descent - fontMetrics.ascent + 0.5F);
    String downloadMessage = getResources().getString(R.string.welcome_download_description);
    SpannableString downloadSpannable = new SpannableString(downloadMessage);
    String downloadIconTarget = ":download_btn:";
    int indexOfIcon = downloadMessage.indexOf(downloadIconTarget);

    // Without the marker, the plain message is returned unchanged; only its first occurrence is
    // replaced.
    if (indexOfIcon >= 0) {
      Drawable downloadIconDrawable = android.support.v4.content.res.ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_download, null);

      if (downloadIconDrawable != null) {
        downloadIconDrawable = downloadIconDrawable.mutate();
        downloadIconDrawable.setBounds(0, 0, downloadIconSize, downloadIconSize);
        // The span covers the whole marker, so the icon is drawn in place of the ":download_btn:"
        // text.
        downloadSpannable.setSpan(new ImageSpan(downloadIconDrawable), indexOfIcon, indexOfIcon + downloadIconTarget.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
      }
    }

    return downloadSpannable;
  }
}
