/*
 * Hosts the capture settings screen: on first creation it places a CaptureSettingsFragment in its
 * container, and it listens to the fragment back stack so one header button serves as both back
 * and close. The back-stack listener picks the button icon and the click handler picks the action
 * from the same test on the entry count, so a changed rule has to be mirrored in both places.
 */
package com.mivelia.one.presentation.capture.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivelia.infrastructure.generated.request.CameraMode;
import com.mivelia.one.R;
import com.mivelia.one.base.BaseActivity;

public class CaptureSettingsActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {

    @BindView(R.id.capture_settings_close_button)
    ImageButton mCloseButton;

    @Override
    protected String getLogTag() {
        return "CaptureSettingsActivity";
    }

    @Override
    protected CameraMode getCameraMode() {
        return CameraMode.VIEW;
    }

    //==============================================================================================
    // Lifecycle
    //==============================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_settings);
        ButterKnife.bind(this);

        // So we can update back button image
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Adds the fragment only on a fresh start; after recreation the fragment manager restores
        // the one already added, and adding again would put a second copy in the same container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.capture_settings_fragment, new CaptureSettingsFragment())
                    .commit();
        }
    }

    // Implements FragmentManager.OnBackStackChangedListener

    @Override
    public void onBackStackChanged() {
        // Any entry on the stack means a nested screen is showing, so the button shows a back
        // arrow; at zero entries it shows a close icon.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mCloseButton.setImageResource(R.drawable.ic_back);
        } else {
            mCloseButton.setImageResource(R.drawable.ic_close);
        }
    }

    //==============================================================================================
    // Click management
    //==============================================================================================

    @OnClick(R.id.capture_settings_close_button)
    public void onCloseButton() {
        // Pops one nested screen while the stack has entries; with none left the tap ends the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
