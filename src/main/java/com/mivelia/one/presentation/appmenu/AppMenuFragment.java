/*
 * Root screen of the app menu. Its buttons navigate by replacing the shared R.id.app_menu_fragment
 * container and pushing a back stack entry, which lets the activity's close button step back.
 * Support and shop open external URLs instead. A sticky notifications event shows or hides the
 * firmware update entry and sets the unread badge. The communication service decides whether the
 * developer menu is visible.
 */
package com.mivelia.one.presentation.appmenu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.camera.simulator.SimulatorEndpoint;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.one.R;
import com.mivelia.one.app.AppDefines;
import com.mivelia.one.app.NotificationService;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.appmenu.about.AboutFragment;
import com.mivelia.one.presentation.appmenu.messagecenter.MessageCenterFragment;
import com.mivelia.one.presentation.main.developermenu.DeveloperMenuFragment;

import org.greenrobot.eventbus.Subscribe;

public class AppMenuFragment extends BaseFragment {

    @BindView(R.id.app_menu_developer_menu_button)
    View mDeveloperMenuButton;

    @BindView(R.id.app_menu_firmware_update_button)
    AppMenuButton mFirmwareUpdateButton;

    @BindView(R.id.app_menu_message_center_button)
    AppMenuButton mMessageCenterButton;

    private Unbinder mUnbinder;

    /**
     * {@inheritDoc}
     */
    @Override
    public View onInflateView(LayoutInflater inflater,
                               ViewGroup container,
                               Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_app_menu, container, false);
        // The unbinder is kept for onDestroyView; the views die with the fragment's view, not with
        // the fragment.
        mUnbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // Unbinds before super so the bound fields are cleared while the view is being torn down.
        mUnbinder.unbind();

        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCommunicationServiceConnected(CommunicationService communicationService) {
        super.onCommunicationServiceConnected(communicationService);

        // Visible when the build flag is on or when connected to the simulator endpoint; otherwise
        // GONE.
        boolean isSimulator = communicationService.getEndpoint() instanceof SimulatorEndpoint;
        mDeveloperMenuButton.setVisibility(
                AppDefines.SHOW_ABOUT_DEVELOPER_MENU || isSimulator ? View.VISIBLE : View.GONE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "AppMenuFragment";
    }

    /**
     * Sticky, so the latest notifications are applied as soon as the fragment subscribes.
     */
    @Subscribe(sticky = true)
    public void onEvent(NotificationService.NotificationsEvent event) {
        // The firmware entry appears only while FIRMWARE_UPDATE is among the notifications.
        mFirmwareUpdateButton.setVisibility(event.getNotifications().contains(NotificationService.Notification.FIRMWARE_UPDATE) ? View.VISIBLE : View.GONE);
        // A count of 0 hides the badge through setBadge(int).
        mMessageCenterButton.setBadge(event.getUnreadMessageCount());
    }

    @OnClick(R.id.app_menu_firmware_update_button)
    public void onFirmwareUpdateButton() {
        // The same four animations repeat in every navigation handler below; change them together.
        getFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right)
                .replace(R.id.app_menu_fragment, new FirmwareUpdateFragment()).addToBackStack(null).commit();
    }

    @OnClick(R.id.app_menu_message_center_button)
    public void onMessageCenterButton() {
        getFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right)
                .replace(R.id.app_menu_fragment, new MessageCenterFragment()).addToBackStack(null).commit();
    }

    @OnClick(R.id.app_menu_support_button)
    public void onAboutSupportButton() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The support link comes from string resources; the shop link below is fixed in code.
        intent.setData(Uri.parse(getString(R.string.support_url)));
        startActivity(intent);
    }

    @OnClick(R.id.app_menu_shop_button)
    public void onAboutAccessoriesButton() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://store.example"));
        startActivity(intent);
    }

    @OnClick(R.id.app_menu_about_button)
    public void onAboutButton() {
        getFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right)
                .replace(R.id.app_menu_fragment, new AboutFragment()).addToBackStack(null).commit();
    }

    @OnClick(R.id.app_menu_developer_menu_button)
    public void onDeveloperMenuButton() {
        getFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_in_right,
                R.anim.slide_out_left,
                R.anim.slide_in_left,
                R.anim.slide_out_right)
                .replace(R.id.app_menu_fragment, new DeveloperMenuFragment()).addToBackStack(null).commit();
    }
}
