/*
 * Shows the firmware update screen and drives it from two inputs: sticky states events from the
 * state service and local broadcasts from FirmwareUpdateService. When the state service connects
 * and no copy or flash is running, the fragment asks FirmwareUpdateService to check whether a copy
 * is possible. The check result sets mCanCopyFirmware and reruns the state rule. Each states event
 * picks one of four children of the view switcher: 0 idle, 1 copying, 2 flashing, 3 error.
 * Broadcasts are received only between onStart and onStop, and a dialog that cannot be cancelled
 * exists only while child 2 is displayed.
 */
package com.mivelia.one.presentation.appmenu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.one.R;
import com.mivelia.one.app.FirmwareUpdateService;
import com.mivelia.one.app.StateService;
import com.mivelia.one.app.utils.Elements;
import com.mivelia.one.base.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class FirmwareUpdateFragment extends BaseFragment {

    /**
     * The switcher's children are used by index: 0 idle, 1 copying, 2 flashing, 3 error.
     */
    @BindView(R.id.firmware_update_view_switcher)
    ViewAnimator mUpdateSwitcher;
    @BindView(R.id.firmware_update_update_button)
    View mUpdateButton;
    @BindView(R.id.firmware_update_copy_progress_text)
    TextView mProgressTextView;
    @BindView(R.id.firmware_update_error_text)
    TextView mErrorTextView;
    @BindView(R.id.firmware_update_scrollview)
    ScrollView mScrollView;

    /**
     * Only a copy check result of 0 sets this to true, and it is cleared before each new check.
     * The update button cannot be enabled while it is false.
     */
    private boolean mCanCopyFirmware;
    private Unbinder mUnbinder;
    private Dialog mFlashDialog;
    /**
     * Handles FirmwareUpdateService broadcasts. Missing extras fall back to -1 for the check
     * result, which ends in the generic error branch, and to 0 for progress and error code.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "EVENT_FIRMWARE_COPY_CHECKED":
                    int checkResult = intent.getIntExtra("EXTRA_FIRMWARE_COPY_CHECK_RESULT", -1);
                    handleFirmwareCopyCheckResult(checkResult);
                    break;

                case "EVENT_FIRMWARE_COPY_PROGRESS":
                    int percentage = intent.getIntExtra("EXTRA_PROGRESS_PERCENT", 0);
                    updateCopyPercentage(percentage);
                    break;

                // Copy failures and flash failures share one error mapping.
                case "EVENT_FIRMWARE_FLASH_FAIL":
                case "EVENT_FIRMWARE_COPY_FAIL":
                    int errorCode = intent.getIntExtra("EXTRA_ERROR_CODE", 0);
                    handleCopyAndFlashError(errorCode);
                    break;
            }
        }
    };

    /**
     * Added on each inflate and removed in onDestroyView; it runs after every layout pass of the
     * scroll view.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            // Hide the scroll bar when the content fits in the scroll view
            int scrollY = mScrollView.getChildAt(0).getHeight();
            int padding = mScrollView.getPaddingTop() + mScrollView.getPaddingBottom();
            // Content counts as scrollable only if it plus the vertical padding is taller than the
            // view. For example, a 600 child with 40 padding in an 800-high view gives 800 < 640,
            // which is false, so the bar is switched off. Nothing here switches it back on.
            boolean scrollable = mScrollView.getHeight() < scrollY + padding;
            if (!scrollable) {
                mScrollView.setVerticalScrollBarEnabled(false);
            }
        }
    };

    @Override
    protected String getLogTag() {
        return "FirmwareUpdateFragment";
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_firmware_update, container, false);
        // Binding must come before the next line, because ButterKnife is what fills in
        // mScrollView.
        mUnbinder = ButterKnife.bind(this, root);
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        return root;
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before unbind, because unbind sets mScrollView to null.
        mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mUnbinder.unbind();
        // Dismisses a flashing dialog so it does not stay on screen after the view is gone.
        if (mFlashDialog != null) {
            mFlashDialog.dismiss();
            mFlashDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("EVENT_FIRMWARE_COPY_CHECKED");
        intentFilter.addAction("EVENT_FIRMWARE_COPY_PROGRESS");
        intentFilter.addAction("EVENT_FIRMWARE_COPY_FAIL");
        intentFilter.addAction("EVENT_FIRMWARE_FLASH_FAIL");
        // Broadcasts sent while the fragment is stopped are not delivered to this receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onStop();
    }

    @Override
    public void onStateServiceConnected(StateService stateService) {
        super.onStateServiceConnected(stateService);
        Elements<StateService.State> states = stateService.getStates();
        // The flag is true when a copy or flash is already under way. Only when neither is running
        // does a new check start. mCanCopyFirmware is cleared first, so the button stays disabled
        // until the result arrives.
        boolean cannotCopyFirmware = states.contains(StateService.State.FIRMWARE_COPYING)
                || states.contains(StateService.State.FIRMWARE_FLASHING);
        if (!cannotCopyFirmware) {
            mCanCopyFirmware = false;
            Intent intent = new Intent(getContext(), FirmwareUpdateService.class);
            intent.setAction("CMD_CHECK_FIRMWARE_COPY");
            getContext().startService(intent);
        }
    }

    /**
     * Because the subscription is sticky, the latest states event is delivered on registration as
     * well as on each change. Error states take priority over progress states: with both
     * NO_SD_CARD and FIRMWARE_COPYING present, the no-SD-card error is shown.
     */
    @Subscribe(sticky = true)
    public void onEvent(StateService.StatesEvent event) {
        Elements<StateService.State> elements = event.getStates();
        // Any reported state at all, not only an error, disables the button.
        boolean canUpdate = elements.isEmpty();
        mUpdateButton.setEnabled(canUpdate && mCanCopyFirmware);

        if (elements.contains(StateService.State.NO_SD_CARD)) {
            displayError(R.string.firmware_error_no_sd_card);
        } else if (elements.contains(StateService.State.SD_CARD_ERROR)) {
            displayError(R.string.firmware_error_sd_card);
        } else if (elements.contains(StateService.State.FIRMWARE_COPYING)) {
            displayView(1);
        } else if (elements.contains(StateService.State.FIRMWARE_FLASHING)) {
            displayView(2);
        } else if (mUpdateSwitcher.getDisplayedChild() != 3) {
            displayView(0);
        }
    }

    @OnClick(R.id.firmware_update_update_button)
    public void onUpdateButton() {
        Intent intent = new Intent(getContext(), FirmwareUpdateService.class);
        intent.setAction("CMD_COPY_FIRMWARE_ON_CAMERA");
        getContext().startService(intent);
        // Resets the progress text to 0 percent before the first progress broadcast arrives.
        updateCopyPercentage(0);
    }

    /**
     * Switches the view and keeps the dialog in step: index 2 creates and shows the dialog once,
     * and any other index dismisses and clears it.
     */
    private void displayView(int index) {
        mUpdateSwitcher.setDisplayedChild(index);
        if (index == 2) {
            // The null check stops repeated flashing events from stacking several dialogs.
            if (mFlashDialog == null) {
                mFlashDialog = new AlertDialog.Builder(getContext(), R.style.DxoAlertDialogTheme)
                        .setTitle(R.string.firmware_flash_title)
                        .setMessage(R.string.firmware_flash_message)
                        .create();
                // The dialog has no buttons and can be neither cancelled nor touched away. It
                // covers the screen until another index is displayed or the view is destroyed.
                mFlashDialog.setCancelable(false);
                mFlashDialog.setCanceledOnTouchOutside(false);
                mFlashDialog.show();
            }
        } else if (mFlashDialog != null) {
            mFlashDialog.dismiss();
            mFlashDialog = null;
        }
    }

    private void displayError(int resId) {
        mErrorTextView.setText(getResources().getString(resId));
        // Switching to child 3 also dismisses any flashing dialog through displayView.
        displayView(3);
    }

    private void updateCopyPercentage(int percentage) {
        // The format string receives the percentage as its only argument.
        mProgressTextView.setText(getResources().getString(R.string.firmware_copy_progress, percentage));
    }

    /**
     * Maps the copy check result: 0 allows copying, 1 shows the no-space message, and any other
     * value, including the -1 default, shows the generic error.
     */
    private void handleFirmwareCopyCheckResult(int errorCode) {
        switch (errorCode) {
            case 0:
                mCanCopyFirmware = true;
                // Builds a states event from getStates() and reruns the state rule, so the button
                // is re-evaluated now that copying is allowed.
                onEvent(new StateService.StatesEvent(getStates()));
                break;
            case 1:
                displayError(R.string.firmware_error_no_space);
                break;
            default:
                displayError(R.string.firmware_error);
                break;
        }
    }

    /**
     * Maps codes -104 to -101 to specific messages. Any other code, including the 0 default, shows
     * the generic message.
     */
    private void handleCopyAndFlashError(int errorCode) {
        switch (errorCode) {
            case -104:
                displayError(R.string.firmware_error_temperature);
                break;
            case -103:
                displayError(R.string.firmware_error_no_sd_card);
                break;
            case -102:
                displayError(R.string.firmware_error_sd_card);
                break;
            case -101:
                displayError(R.string.firmware_error_battery);
                break;
            default:
                displayError(R.string.firmware_error);
                break;
        }
    }

}
