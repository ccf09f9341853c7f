/*
 * Hosts the app menu in the R.id.app_menu_fragment container, adding AppMenuFragment as the root
 * and stacking other fragments over it. The close button's icon tracks the back stack depth, and a
 * click pops one entry or finishes the activity. A sticky StateService event hides that button and
 * forces FirmwareUpdateFragment on screen while firmware is copying or flashing; onBackPressed is
 * ignored during those same states. An "EXTRA_MESSAGE" intent extra opens the activity directly on
 * that message.
 */
package com.mivelia.one.presentation.appmenu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivelia.one.R;
import com.mivelia.one.app.StateService;
import com.mivelia.one.app.messagecenter.Message;
import com.mivelia.one.base.BaseActivity;
import com.mivelia.one.presentation.appmenu.messagecenter.MessageCenterFragment;
import com.mivelia.one.presentation.appmenu.messagecenter.MessageFragment;

import org.greenrobot.eventbus.Subscribe;

public class AppMenuActivity extends BaseActivity implements FragmentManager.OnBackStackChangedListener {
    @BindView(R.id.app_menu_close_button)
    ImageButton mCloseButton;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ButterKnife.bind must follow setContentView so that mCloseButton exists before
        // onBackStackChanged or onEvent uses it.
        setContentView(R.layout.activity_app_menu);
        ButterKnife.bind(this);

        // The icon changes only when the stack changes, so before the first change it shows
        // whatever the layout sets.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // After recreation the fragment manager restores the root itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.app_menu_fragment, new AppMenuFragment()).commit();
        }

        // With a message extra, MessageCenterFragment is pushed and then the message's
        // MessageFragment, in that order, on top of the root menu; after recreation the fragment
        // manager restores them too.
        Message message = getIntent().getParcelableExtra("EXTRA_MESSAGE");
        if (message != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.app_menu_fragment, new MessageCenterFragment())
                    .addToBackStack("MessageCenterFragment").commit();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.app_menu_fragment, MessageFragment.newInstance(message))
                    .addToBackStack("MessageFragment").commit();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackStackChanged() {
        // Picks the close icon from whether getBackStackEntryCount() is above zero; onCloseButton uses the same test.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            mCloseButton.setImageResource(R.drawable.ic_back);
        } else {
            mCloseButton.setImageResource(R.drawable.ic_close);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isAvailableOnlyWhenConnected() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back is swallowed while either firmware state is active, so the user cannot leave
        // mid-update.
        if (!getStates().contains(StateService.State.FIRMWARE_COPYING)
                && !getStates().contains(StateService.State.FIRMWARE_FLASHING)) {
            super.onBackPressed();
        }
    }

    /**
     * Sticky, so on registration the last posted states arrive at once and the button and screen
     * match the current firmware state.
     */
    @Subscribe(sticky = true)
    public void onEvent(StateService.StatesEvent event) {
        if (!event.getStates().contains(StateService.State.FIRMWARE_COPYING)
                && !event.getStates().contains(StateService.State.FIRMWARE_FLASHING)) {
            mCloseButton.setVisibility(View.VISIBLE);
        } else {
            mCloseButton.setVisibility(View.GONE);
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.app_menu_fragment);
            // Skipped when the update screen is already shown, so repeated events do not stack
            // further copies of it.
            if (!(currentFragment instanceof FirmwareUpdateFragment)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.app_menu_fragment, new FirmwareUpdateFragment())
                        .addToBackStack(null).commit();
            }
        }
    }

    @OnClick(R.id.app_menu_close_button)
    public void onCloseButton(View view) {
        // Above zero steps back through popBackStack(); otherwise the activity finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getLogTag() {
        return "AppMenuActivity";
    }
}
