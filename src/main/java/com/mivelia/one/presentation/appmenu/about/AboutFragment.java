/*
 * Fills the about screen with the app version, the camera's firmware version and its unique id,
 * and offers two buttons. The version text is set on every start, while the firmware version and
 * id come from a sticky CameraInfosEvent. The legal button swaps in LegalFragment on the back
 * stack. The privacy button hands a web address to whatever app handles ACTION_VIEW.
 */
package com.mivelia.one.presentation.appmenu.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraInfosEvent;
import com.mivelia.infrastructure.generated.request.CameraInfos;
import com.mivelia.one.R;
import com.mivelia.one.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.about_app_version)
    TextView mAppVersionView;
    @BindView(R.id.about_fw_version)
    TextView mFirmwareVersionView;
    @BindView(R.id.about_serial_number)
    TextView mSerialNumberView;

    private Unbinder mUnbinder;

    @Override
    protected String getLogTag() {
        return "AboutFragment";
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_about, container, false);
        mUnbinder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is set on each start, so it is shown again after the view is recreated.
        String appVersion = "1.3";
        mAppVersionView.setText(appVersion);
    }

    /**
     * If either value is empty, both fields show the not-available text, so a firmware version is
     * never shown without its id.
     */
    @Subscribe(sticky = true)
    public void onEvent(CameraInfosEvent event) {
        CameraInfos infos = event.getInfos();
        if (infos.getFirmwareVersion().isEmpty() || infos.getUniqueId().isEmpty()) {
            mFirmwareVersionView.setText(getResources().getString(R.string.about_not_available));
            mSerialNumberView.setText(getResources().getString(R.string.about_not_available));
        } else {
            String firmwareVersion = infos.getFirmwareVersion();
            // Firmware versions reported with a leading 3 are shown with a leading 1
            if (firmwareVersion.startsWith("3")) {
                // Only the leading character changes, for example "3.1.0" becomes "1.1.0".
                // replaceFirst treats "3" as a pattern, and that pattern matches just the digit.
                firmwareVersion = firmwareVersion.replaceFirst("3", "1");
            }
            mFirmwareVersionView.setText(firmwareVersion);
            mSerialNumberView.setText(infos.getUniqueId());
        }
    }

    @OnClick(R.id.about_legal_button)
    public void onLegalButton() {
        // Replaces the app menu container with LegalFragment. The four animations are enter, exit,
        // then the pop enter and pop exit used when back undoes this transaction. addToBackStack
        // is what lets back return here.
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.app_menu_fragment, new LegalFragment())
                .addToBackStack(null)
                .commit();
    }


    @OnClick(R.id.about_privacy_policy_button)
    public void onPrivacyPolicyButton() {
        String url = "https://docs.example/privacy_policy.html";
        // Opens the policy in an external app through an implicit view intent, not inside this
        // fragment.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
