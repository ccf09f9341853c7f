/*
 * Lets the user view and change capture settings: each button opens either a single-choice list
 * dialog, built from one of the static option arrays, or a text dialog, and the shared onClick
 * applies the choice to the camera service or to AppSettings. One dialog is tracked at a time
 * through mDialog, mParam and mEditText, which the show methods set and dismissDialog clears.
 * Button descriptions come from the sticky CameraSettingsEvent, which also adds or removes a
 * nested top section fragment depending on video mode. The display switches and the quick view
 * duration are read from and written to AppSettings directly, and card formatting goes through its
 * own confirm dialog whose result is reported by toast.
 */
package com.mivelia.one.presentation.capture.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.mivelia.infrastructure.camera.CameraService;
import com.mivelia.infrastructure.camera.CameraSettings;
import com.mivelia.infrastructure.camera.CameraSettingsEvent;
import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.communication.CommunicationService;
import com.mivelia.infrastructure.communication.DeviceConnectionMode;
import com.mivelia.infrastructure.generated.request.ExposureTime;
import com.mivelia.infrastructure.generated.request.Iso;
import com.mivelia.infrastructure.generated.request.LightingIntensity;
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler;
import com.mivelia.infrastructure.medias.MediaManager;
import com.mivelia.one.R;
import com.mivelia.one.app.AppSettings;
import com.mivelia.one.base.BaseFragment;
import com.mivelia.one.presentation.utils.camera.CaptureParameter;
import com.mivelia.one.presentation.wifi.WifiConnectionActivity;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the dialog click listener itself, so every list and text dialog opened here reports
 * to the same onClick, which tells them apart through mParam and mEditText.
 */
public class CaptureSettingsFragment extends BaseFragment implements DialogInterface.OnClickListener {

    @BindView(R.id.display_parameters_display_grid_switch)
    Switch mDisplayGridSwitch;
    @BindView(R.id.display_parameters_display_grid_parameters_switch)
    Switch mDisplayGridParametersSwitch;
    @BindView(R.id.wifi_parameters_outdoor_connection_button)
    CaptureSettingsButton mWifiOutdoorButton;
    @BindView(R.id.photo_parameters_lighting_intensity_button)
    CaptureSettingsButton mLightingIntensityButton;
    @BindView(R.id.photo_parameters_jpg_compression_button)
    CaptureSettingsButton mJpgCompressionButton;
    @BindView(R.id.photo_parameters_max_iso_button)
    CaptureSettingsButton mMaxIsoButton;
    @BindView(R.id.photo_parameters_max_expo_button)
    CaptureSettingsButton mMaxExpoButton;
    @BindView(R.id.photo_parameters_copyright_button)
    CaptureSettingsButton mCopyrightButton;
    @BindView(R.id.photo_parameters_artist_button)
    CaptureSettingsButton mArtistButton;
    @BindView(R.id.video_parameters_video_bitrate_button)
    CaptureSettingsButton mVideoBitrateButton;
    @BindView(R.id.quickview_parameter_duration_button)
    CaptureSettingsButton mQuickViewButton;

    /**
     * The order of each array is the order shown in its list dialog: each button builds its labels
     * by walking the same array, and onClick indexes it with the tapped position, so labels and
     * values stay in step. A new entry also needs a case in the matching label helper, or its
     * label comes out blank or the helper throws.
     */
    private static final LightingIntensity[] LIGHTING_INTENSITY_PARAMS = new LightingIntensity[]{
            LightingIntensity.OFF,
            LightingIntensity.SLIGHT,
            LightingIntensity.MEDIUM,
            LightingIntensity.STRONG,
    };
    private static final Integer[] JPG_COMPRESSION_PARAMS = new Integer[]{100, 95, 70};
    private static final Iso[] MAX_ISO_PARAMS = new Iso[]{
            Iso.AUTO,
            Iso.ISO_100,
            Iso.ISO_200,
            Iso.ISO_400,
            Iso.ISO_800,
            Iso.ISO_1600,
            Iso.ISO_3200,
            Iso.ISO_6400,
            Iso.ISO_12800,
            Iso.ISO_25600,
            Iso.ISO_51200
    };
    private static final ExposureTime[] MAX_EXPOSURE_PARAMS = new ExposureTime[]{
            ExposureTime.AUTO,
            ExposureTime.EXP_1_400,
            ExposureTime.EXP_1_200,
            ExposureTime.EXP_1_100,
            ExposureTime.EXP_1_50,
            ExposureTime.EXP_1_25,
            ExposureTime.EXP_1_13,
            ExposureTime.EXP_1_6,
            ExposureTime.EXP_1_3,
            ExposureTime.EXP_2_1,
            ExposureTime.EXP_15_1
    };
    private static final Integer[] VIDEO_BITRATE_PARAMS = new Integer[]{30_000_000, 22_000_000, 16_000_000};
    /**
     * In getQuickviewDurationString, 2000 is labelled with the two-second string, 0 with off and
     * -1 with hold.
     */
    private static final Integer[] QUICKVIEW_DURATIONS = new Integer[]{2000, 0, -1};

    /**
     * The setting of the dialog currently open; onClick switches on it to decide what to write.
     */
    private Setting mParam;
    private Dialog mDialog;
    /**
     * Non-null only while a text dialog is open; onClick uses it to tell that dialog's OK button
     * apart from the negative codes it otherwise treats as close requests.
     */
    private EditText mEditText;
    private Unbinder mUnbinder;

    @Override
    protected String getLogTag() {
        return "CaptureSettingsFragment";
    }

    //==============================================================================================
    // Lifecycle
    //==============================================================================================

    // Overrides BaseFragment

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate view
        View view = inflater.inflate(R.layout.fragment_capture_settings, container, false);
        // The unbinder is kept so onDestroyView can release the bound view references.
        mUnbinder = ButterKnife.bind(this, view);

        // Update capture setting display
        mDisplayGridSwitch.setChecked(AppSettings.isAdvancedDisplayGridEnabled(getContext()));
        // The checked-change bindings are already live here, so each setChecked may call its
        // switch handler when the stored value differs from the layout's state, writing the same
        // value back to AppSettings.
        mDisplayGridParametersSwitch.setChecked(AppSettings.isAdvancedDisplayCaptureParametersEnabled(getContext()));
        mQuickViewButton.setDescription(getQuickviewDurationString(AppSettings.getQuickviewDuration(getContext())));

        return view;
    }

    @Override
    public void onDestroyView() {
        // The open dialog is dismissed with the view, so no dialog window outlives it.
        mUnbinder.unbind();
        dismissDialog();
        super.onDestroyView();
    }

    @Override
    public void onCommunicationServiceConnected(CommunicationService communication) {
        super.onCommunicationServiceConnected(communication);

        // Update wifi button status
        boolean wifiConnected = communication.getMode() == DeviceConnectionMode.WIFI;
        // The radio mark shows whether the device link is currently in Wi-Fi mode; onWifiButton
        // uses the same test to choose between stopping and connecting.
        mWifiOutdoorButton.setRadioButtonChecked(wifiConnected);
    }

    //==============================================================================================
    // Dialog management
    //==============================================================================================

    // Implements DialogInterface.OnClickListener

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A list tap arrives with which set to the item position, zero or more, and a button press
        // with a negative constant. Any button other than OK on a text dialog, Cancel for
        // instance, only closes the dialog. A list tap falls through and is applied at once,
        // because list dialogs have no OK button.
        if (which < 0 && !(which == DialogInterface.BUTTON_POSITIVE && mEditText != null)) {
            // We only handle positive click when updating text field
            dismissDialog();
            return;
        }

        final CameraService camera = getCameraService();
        // Returns before dismissDialog, so the dialog stays open. The quick view duration is an app
        // preference and goes on without a camera.
        if (camera == null && mParam != Setting.QUICKVIEW_PREFERENCE) {
            // If there is no connexion with camera, we do not update capture setting
            return;
        }

        // For list settings, which is the tapped index into the same array that built the labels:
        // tapping the second JPEG entry gives which = 1 and sends 95. Text settings read the field
        // instead, whose content the input filters have already limited.
        switch (mParam) {
            case LIGHTING_INTENSITY:
                camera.setLightingIntensity(LIGHTING_INTENSITY_PARAMS[which]);
                break;
            case JPG_COMPRESSION:
                camera.setJpgCompression(JPG_COMPRESSION_PARAMS[which]);
                break;
            case MAX_ISO:
                camera.setMaxIso(MAX_ISO_PARAMS[which]);
                break;
            case MAX_EXPOSURE:
                camera.setMaxExposure(MAX_EXPOSURE_PARAMS[which]);
                break;
            case COPYRIGHT:
                camera.setCopyright(mEditText.getText().toString());
                break;
            case ARTIST:
                camera.setArtist(mEditText.getText().toString());
                break;
            case VIDEO_BITRATE:
                camera.setVideoBitrate(VIDEO_BITRATE_PARAMS[which]);
                break;
            case QUICKVIEW_PREFERENCE:
                // The description is refreshed from the stored value read back from AppSettings,
                // not from the tapped entry.
                AppSettings.setQuickviewDuration(getContext(), QUICKVIEW_DURATIONS[which]);
                mQuickViewButton.setDescription(getQuickviewDurationString(AppSettings.getQuickviewDuration(getContext())));
                break;
            default:
                break;
        }

        // Reached only after a value was applied, so both list and text dialogs close once their
        // choice is sent.
        dismissDialog();
    }

    /**
     * Each list tap goes straight to onClick as a selection, and Cancel is the only button. A
     * defaultParamIndex of -1, which findIndex returns for an unknown current value, leaves no
     * item checked.
     */
    private void showListDialog(Setting param, String title, String[] params, int defaultParamIndex) {
        mParam = param;
        mDialog = new AlertDialog.Builder(getContext(), R.style.DxoAlertDialogTheme)
                .setSingleChoiceItems(params, defaultParamIndex, this)
                .setTitle(title)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        mDialog.show();
    }

    /**
     * mEditText is assigned before the dialog shows, so onClick can recognise the OK press. The
     * filters are set before setText, so the initial value passes through them as well as anything
     * typed.
     */
    private void showEditTextDialog(Setting param, String title, String paramValue, InputFilter[] filters) {
        mParam = param;

        // Initiate an empty layout that will act as the style for input within the dialog
        FrameLayout layout = new FrameLayout(getContext());
        //noinspection ConstantConditions
        int padding = (int) getResources().getDimension(R.dimen.padding_medium);
        layout.setPadding(padding, padding, padding, padding);

        // Create our edit text and attach it to the new layout created and required for the dialog
        mEditText = new EditText(getContext());
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEditText.setFilters(filters);
        mEditText.setText(paramValue);
        mEditText.setId(R.id.alert_dialog_edit_text);
        layout.addView(mEditText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Show the dialogue with the view loaded into the layout
        mDialog = new AlertDialog.Builder(getContext(), R.style.DxoAlertDialogTheme)
                .setView(layout)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        mDialog.show();
    }

    /**
     * Does nothing when no dialog is tracked. Clearing mEditText here makes onClick treat negative
     * codes as close requests again.
     */
    private void dismissDialog() {
        if (mDialog == null) {
            return;
        }
        mDialog.dismiss();
        mDialog = null;
        mEditText = null;
    }

    //==============================================================================================
    // Click management
    //==============================================================================================

    @OnCheckedChanged(R.id.display_parameters_display_grid_switch)
    public void onDisplayGridSwitch(boolean isChecked) {
        AppSettings.setAdvancedDisplayGridEnabled(getContext(), isChecked);
    }

    @OnCheckedChanged(R.id.display_parameters_display_grid_parameters_switch)
    public void onDisplayGridParametersSwitch(boolean isChecked) {
        AppSettings.setAdvancedDisplayCaptureParametersEnabled(getContext(), isChecked);
    }

    @OnClick(R.id.wifi_parameters_outdoor_connection_button)
    public void onWifiButton() {
        CommunicationService communication = getCommunicationService();

        // When the link is already in Wi-Fi mode the button turns Wi-Fi off; otherwise it opens
        // the connection screen.
        if (communication.getMode() == DeviceConnectionMode.WIFI) {
            // If wifi connexion is in progress, we stop it
            AppSettings.setWifiLastConnection(getContext(), false);
            getCameraService().stopWifi();
        } else {
            // Else we open wifi connection activity
            Intent intent = new Intent(getContext(), WifiConnectionActivity.class);
            // CLEAR_TASK together with NEW_TASK starts the Wi-Fi screen in a fresh task and
            // removes the activities already in it, this settings screen included.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @OnClick(R.id.photo_parameters_lighting_intensity_button)
    public void onLightingIntensityButton() {
        final LightingIntensity[] params = LIGHTING_INTENSITY_PARAMS;
        String title = getContext().getString(R.string.settings_lighting_title);
        String[] items = new String[params.length];
        LightingIntensity currentIntensity = getCameraSettings().getLightingIntensity();
        // The current camera value selects the preselected entry; a value outside the array gives
        // -1, and the list then opens with nothing checked.
        int defaultIndex = findIndex(params, currentIntensity);
        for (int i = 0; i < items.length; i++) {
            items[i] = getLightingIntensityString(params[i]);
        }

        showListDialog(Setting.LIGHTING_INTENSITY, title, items, defaultIndex);
    }

    @OnClick(R.id.photo_parameters_jpg_compression_button)
    public void onJpgCompressionButton() {
        Integer[] params = JPG_COMPRESSION_PARAMS;
        String title = getContext().getString(R.string.settings_jpg_quality_title);
        String[] items = new String[params.length];
        // The int is boxed to an Integer for findIndex, and Integer.equals compares values, so 95
        // finds index 1, while a value missing from the array, such as 80, gives -1.
        int currentCompression = getCameraSettings().getJpgCompression();
        int defaultIndex = findIndex(params, currentCompression);
        for (int i = 0; i < items.length; i++) {
            items[i] = getJpegQualityString(JPG_COMPRESSION_PARAMS[i]);
        }

        showListDialog(Setting.JPG_COMPRESSION, title, items, defaultIndex);
    }

    @OnClick(R.id.photo_parameters_max_iso_button)
    public void onMaxIsoButton() {
        final Iso[] params = MAX_ISO_PARAMS;
        String title = getContext().getString(R.string.settings_max_iso_title);
        String[] items = new String[params.length];
        Iso currentIso = getCameraSettings().getMaxIso();
        int defaultIndex = findIndex(params, currentIso);
        for (int i = 0; i < items.length; i++) {
            items[i] = getMaxIsoString(params[i]);
        }

        showListDialog(Setting.MAX_ISO, title, items, defaultIndex);
    }

    @OnClick(R.id.photo_parameters_max_expo_button)
    public void onMaxExposureButton() {
        final ExposureTime[] params = MAX_EXPOSURE_PARAMS;
        String title = getContext().getString(R.string.settings_max_exposure_title);
        String[] items = new String[params.length];
        ExposureTime currentExposure = getCameraSettings().getMaxExposure();
        int defaultIndex = findIndex(params, currentExposure);
        for (int i = 0; i < items.length; i++) {
            items[i] = getMaxExposureString(params[i]);
        }

        showListDialog(Setting.MAX_EXPOSURE, title, items, defaultIndex);
    }

    @OnClick(R.id.photo_parameters_copyright_button)
    public void onCopyrightButton() {
        InputFilter[] filters = new InputFilter[]{
                new InputFilter.LengthFilter(127),
                new AsciiInputFilter()
        };

        showEditTextDialog(Setting.COPYRIGHT, getContext().getString(R.string.settings_copyright_title), getCameraSettings().getCopyright(), filters);
    }

    @OnClick(R.id.photo_parameters_artist_button)
    public void onArtistButton() {
        InputFilter[] filters = new InputFilter[]{
                new InputFilter.LengthFilter(63),
                new AsciiInputFilter()
        };

        showEditTextDialog(Setting.ARTIST, getContext().getString(R.string.settings_artist_title), getCameraSettings().getArtist(), filters);
    }

    @OnClick(R.id.video_parameters_video_bitrate_button)
    public void onVideoBitrateButton() {
        Integer[] params = VIDEO_BITRATE_PARAMS;
        String title = getContext().getString(R.string.settings_video_bitrate_title);
        String[] items = new String[params.length];
        int currentBitrate = getCameraSettings().getVideoBitrate();
        int defaultIndex = findIndex(params, currentBitrate);
        for (int i = 0; i < items.length; i++) {
            items[i] = getVideoQualityString(VIDEO_BITRATE_PARAMS[i]);
        }

        showListDialog(Setting.VIDEO_BITRATE, title, items, defaultIndex);
    }

    @OnClick(R.id.quickview_parameter_duration_button)
    public void onQuickviewPreferenceButton() {
        Integer[] params = QUICKVIEW_DURATIONS;
        String title = getContext().getString(R.string.settings_quickview_title);
        String[] items = new String[params.length];
        // Reads the app preference rather than the camera, so this list works without a camera
        // connection, which matches onClick's exception for this setting.
        int currentDuration = AppSettings.getQuickviewDuration(getContext());
        int defaultIndex = findIndex(params, currentDuration);
        for (int i = 0; i < items.length; i++) {
            items[i] = getQuickviewDurationString(QUICKVIEW_DURATIONS[i]);
        }

        showListDialog(Setting.QUICKVIEW_PREFERENCE, title, items, defaultIndex);
    }

    @OnClick(R.id.storage_format_card_button)
    public void onFormatCardButton() {
        // Stored in mDialog so onDestroyView can dismiss it. The cancel button has no listener and
        // only closes the dialog, as OK does while there is no camera service.
        mDialog = new AlertDialog.Builder(getContext(), R.style.DxoAlertDialogTheme)
                .setTitle(R.string.format_card_title)
                .setMessage(R.string.format_card_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The camera service is looked up when OK is tapped, not when the dialog
                    // opened.
                    final CameraService camera = getCameraService();
                    if (camera != null) {
                        // The result arrives through FormatCardListener, which keeps only the
                        // application context.
                        camera.formatSdCard(new FormatCardListener(getContext()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        mDialog.show();
    }

    //==============================================================================================
    // Helpers
    //==============================================================================================

    private <T> int findIndex(T[] source, T item) {
        for (int i = 0; i < source.length; i++) {
            if (source[i].equals(item)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Values other than 100, 95 and 70 map to an empty string, so an unlisted compression shows a
     * blank description.
     */
    private String getJpegQualityString(int quality) {
        switch (quality) {
            case 100:
                return getContext().getString(R.string.settings_jpg_quality_100);
            case 95:
                return getContext().getString(R.string.settings_jpg_quality_95);
            case 70:
                return getContext().getString(R.string.settings_jpg_quality_70);
            default:
                return "";
        }
    }

    private String getLightingIntensityString(LightingIntensity lightingIntensity) {
        switch (lightingIntensity) {
            case OFF:
                return getContext().getString(R.string.settings_lighting_off);
            case SLIGHT:
                return getContext().getString(R.string.settings_lighting_slight);
            case MEDIUM:
                return getContext().getString(R.string.settings_lighting_medium);
            case STRONG:
                return getContext().getString(R.string.settings_lighting_strong);
            default:
                // Any value outside the four handled cases throws instead of showing a blank
                // label.
                throw new IllegalArgumentException("Invalid lighting intensity: " + lightingIntensity);
        }
    }

    /**
     * The label comes from a CaptureParameter built for Setting.ISO with the enum ordinal as user
     * parameter, so the result depends on the declaration order of Iso. A null representation
     * throws.
     */
    private String getMaxIsoString(Iso iso) {
        CaptureParameter.Representation representation = new CaptureParameter.Builder(Setting.ISO)
                .setUserParam(iso.ordinal())
                .build()
                .getUserParamRepresentation();
        if (representation == null) {
            throw new IllegalArgumentException("Invalid iso: " + iso);
        }
        return representation.getString();
    }

    /**
     * Same conversion as getMaxIsoString, using Setting.EXPOSURE_TIME and the ordinal of
     * ExposureTime.
     */
    private String getMaxExposureString(ExposureTime exposure) {
        CaptureParameter.Representation representation = new CaptureParameter.Builder(Setting.EXPOSURE_TIME)
                .setUserParam(exposure.ordinal())
                .build()
                .getUserParamRepresentation();
        if (representation == null) {
            throw new IllegalArgumentException("Invalid exposure time: " + exposure);
        }
        return representation.getString();
    }

    private String getVideoQualityString(int videoQuality) {
        switch (videoQuality) {
            case 30_000_000:
                // The format argument is the bitrate in whole millions through integer division:
                // 30_000_000 / 1_000_000 gives 30, and 22_000_000 gives 22.
                return getContext().getString(R.string.settings_video_bitrate_high, videoQuality / 1_000_000);
            case 22_000_000:
                return getContext().getString(R.string.settings_video_bitrate_medium, videoQuality / 1_000_000);
            case 16_000_000:
                return getContext().getString(R.string.settings_video_bitrate_low, videoQuality / 1_000_000);
            default:
                return "";
        }
    }

    private String getQuickviewDurationString(int duration) {
        switch (duration) {
            case -1:
                return getContext().getString(R.string.settings_quickview_hold);
            case 0:
                return getContext().getString(R.string.settings_quickview_off);
            case 2000:
                return getContext().getString(R.string.settings_quickview_2s);
            default:
                return "";
        }
    }

    /**
     * Reports the outcome of a card format as a toast. Because it holds the application context
     * rather than the fragment's, it can still show a toast after the settings screen has closed
     * while the request ran.
     */
    private static final class FormatCardListener extends RequestCompletionHandler {

        private final Context mContext;

        private FormatCardListener(Context context) {
            mContext = context.getApplicationContext();
        }

        @Override
        public void onSuccess() {
            // The cached camera media list is cleared after a successful format, since the files
            // on the card are gone.
            MediaManager.INSTANCE.clearCameraMedias();
            Toast.makeText(mContext, mContext.getResources().getString(R.string.format_card_done), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(int errorCode) {
            // -203 selects the busy message; any other code gets the general error message.
            if (errorCode == -203) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.format_card_error_busy), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.format_card_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Drops each typed or pasted character that the US-ASCII encoder cannot encode and keeps the
     * rest in order.
     */
    private static final class AsciiInputFilter implements InputFilter {

        private static final CharsetEncoder sAsciiEncoder = Charset.forName("US-ASCII").newEncoder();

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Keep only the characters that can be encoded as ASCII
            StringBuilder newFilteredSource = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (sAsciiEncoder.canEncode(c)) {
                    newFilteredSource.append(c);
                }
            }
            // Returns the rebuilt text every time, never null, so the inserted range is always
            // replaced, even when nothing was removed, and any spans on the source are lost.
            // Pasting "café", for example, inserts "caf".
            return newFilteredSource;
        }
    }

    //==============================================================================================
    // Camera listener
    //==============================================================================================

    @Subscribe(sticky = true)
    public void onEvent(CameraSettingsEvent event) {
        // With a sticky subscription, EventBus delivers the most recent event of this type when
        // the subscriber registers, so the descriptions fill in without waiting for a new event.
        final CameraSettings settings = event.getSettings();

        // Update buttons' description
        mLightingIntensityButton.setDescription(getLightingIntensityString(settings.getLightingIntensity()));
        mJpgCompressionButton.setDescription(getJpegQualityString(settings.getJpgCompression()));
        mMaxIsoButton.setDescription(getMaxIsoString(settings.getMaxIso()));
        mMaxExpoButton.setDescription(getMaxExposureString(settings.getMaxExposure()));
        mCopyrightButton.setDescription(settings.getCopyright());
        mArtistButton.setDescription(settings.getArtist());
        mVideoBitrateButton.setDescription(getVideoQualityString(settings.getVideoBitrate()));

        // Add or remove top section fragment, in case camera mode changed
        Fragment fragment = getChildFragmentManager()
                .findFragmentById(R.id.capture_settings_top_section_fragment);
        // The top section is removed in video mode and added otherwise; when the fragment is
        // already in the wanted state, neither branch runs.
        if (fragment != null && settings.isVideoMode()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commit();
        } else if (fragment == null && !settings.isVideoMode()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.capture_settings_top_section_fragment, new TopSectionFragment())
                    .commit();
        }
        // Running the commits now lets the next event's findFragmentById see this change, so two
        // quick events cannot both add a fragment.
        getChildFragmentManager().executePendingTransactions();
    }
}
