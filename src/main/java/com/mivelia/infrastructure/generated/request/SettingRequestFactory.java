/*
 * Static factories for camera setting requests, each a JsonRequest built by one of three private
 * helpers. get looks up the Setting's camera name in SettingUtils.paramToCamera. set(Setting,
 * String) adds the value and the dxo_setting_applied notification. set(Setting, int) first maps
 * the int through the setting's SparseArray from SettingUtils.paramToCameraArray, when one exists.
 * Enums pass their ordinal, booleans become on or off, floats go through number and dates through
 * a SimpleDateFormat, so every value is stored as a string.
 */
package com.mivelia.infrastructure.generated.request;

import android.util.SparseArray;

import com.mivelia.camera.simulator.protocol.datamodel.params.GetSettingParam;
import com.mivelia.camera.simulator.protocol.datamodel.params.SetSettingParam;
import com.mivelia.camera.simulator.protocol.utils.SettingUtils;
import com.mivelia.infrastructure.camera.Setting;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Request factory allowing to create each and every setting request.
 */
public abstract class SettingRequestFactory {
    /**
     * Each get request carries only the setting's camera name, taken from
     * SettingUtils.paramToCamera.
     */
    public static Request createFlashModeGetRequest() {
        return get(Setting.FLASH_MODE);
    }
    public static Request createFlashModeSetRequest(FlashMode flashMode) {
        // The ordinal is the value, AUTO 0, ON 1 and OFF 2, and it is mapped through the
        // FLASH_MODE table if SettingUtils has one, so reordering FlashMode changes what is sent.
        return set(Setting.FLASH_MODE, flashMode.ordinal());
    }
    public static Request createApertureGetRequest() {
        return get(Setting.APERTURE);
    }
    public static Request createApertureSetRequest(Aperture aperture) {
        // Aperture's declaration order decides the key looked up in the APERTURE table.
        return set(Setting.APERTURE, aperture.ordinal());
    }
    public static Request createExposureTimeGetRequest() {
        return get(Setting.EXPOSURE_TIME);
    }
    public static Request createExposureTimeSetRequest(ExposureTime exposureTime) {
        return set(Setting.EXPOSURE_TIME, exposureTime.ordinal());
    }
    public static Request createMaxExposureGetRequest() {
        return get(Setting.MAX_EXPOSURE);
    }
    public static Request createMaxExposureSetRequest(ExposureTime value) {
        // Reuses ExposureTime but under the MAX_EXPOSURE setting, so its ordinal is looked up in
        // that setting's own table.
        return set(Setting.MAX_EXPOSURE, value.ordinal());
    }
    public static Request createTimelapseBulbRampingModeGetRequest() {
        return get(Setting.TIMELAPSE_BULB_RAMPING_MODE);
    }
    public static Request createTimelapseBulbRampingModeSetRequest(TimelapseBulbRampingMode value) {
        return set(Setting.TIMELAPSE_BULB_RAMPING_MODE, value.ordinal());
    }
    public static Request createIsoGetRequest() {
        return get(Setting.ISO);
    }
    public static Request createIsoSetRequest(Iso iso) {
        return set(Setting.ISO, iso.ordinal());
    }
    public static Request createMaxIsoGetRequest() {
        return get(Setting.MAX_ISO);
    }
    public static Request createMaxIsoSetRequest(Iso maxIso) {
        // Same Iso ordinals as createIsoSetRequest, for example ISO_3200 is 16, but under the
        // MAX_ISO setting.
        return set(Setting.MAX_ISO, maxIso.ordinal());
    }
    public static Request createEvBiasGetRequest() {
        return get(Setting.EV_BIAS);
    }
    public static Request createEvBiasSetRequest(int evBias) {
        // The raw EV bias int is the table key, not an ordinal; if the EV_BIAS table lacks that
        // key, SparseArray.get returns null and the request gets no method name.
        return set(Setting.EV_BIAS, evBias);
    }
    public static Request createCaptureModeGetRequest() {
        return get(Setting.CAPTURE_MODE);
    }
    public static Request createCaptureModeSetRequest(CaptureMode captureMode) {
        return set(Setting.CAPTURE_MODE, captureMode.ordinal());
    }
    public static Request createPhotoFormatGetRequest() {
        return get(Setting.PHOTO_FORMAT);
    }
    public static Request createPhotoFormatSetRequest(PhotoFormat photoFormat) {
        // PhotoFormat ordinals are JPG 0, RAW 1 and SUPER_RAW 2.
        return set(Setting.PHOTO_FORMAT, photoFormat.ordinal());
    }
    public static Request createWhiteBalanceModeGetRequest() {
        return get(Setting.WHITE_BALANCE_MODE);
    }
    public static Request createWhiteBalanceModeSetRequest(WhiteBalanceMode wbm) {
        return set(Setting.WHITE_BALANCE_MODE, wbm.ordinal());
    }
    public static Request createJpgCompressionGetRequest() {
        return get(Setting.JPG_COMPRESSION);
    }
    public static Request createJpgCompressionSetRequest(int jpgCompression) {
        // Sent as decimal text when JPG_COMPRESSION has no value table, so 95 becomes "95".
        return set(Setting.JPG_COMPRESSION, jpgCompression);
    }
    public static Request createVideoFocusModeGetRequest() {
        return get(Setting.VIDEO_FOCUS_MODE);
    }
    public static Request createVideoFocusModeSetRequest(FocusMode videoFocusMode) {
        // Video and still focus share FocusMode, so HYPERFOCAL is ordinal 4 under either setting,
        // each looked up in its own table.
        return set(Setting.VIDEO_FOCUS_MODE, videoFocusMode.ordinal());
    }
    public static Request createStillDriveModeGetRequest() {
        return get(Setting.STILL_DRIVE_MODE);
    }
    public static Request createStillDriveModeSetRequest(StillDriveMode stillDriveMode) {
        return set(Setting.STILL_DRIVE_MODE, stillDriveMode.ordinal());
    }
    public static Request createTimelapseIntervalGetRequest() {
        return get(Setting.TIMELAPSE_INTERVAL);
    }
    public static Request createTimelapseIntervalSetRequest(int timelapseInterval) {
        // The interval, duration, delay, self-timer, bitrate, framerate and P shift ints follow
        // the same table-or-text rule in set(Setting, int).
        return set(Setting.TIMELAPSE_INTERVAL, timelapseInterval);
    }
    public static Request createVideoBitrateGetRequest() {
        return get(Setting.VIDEO_BITRATE);
    }
    public static Request createVideoBitrateSetRequest(int videoBitrate) {
        return set(Setting.VIDEO_BITRATE, videoBitrate);
    }
    public static Request createTimelapseDurationGetRequest() {
        return get(Setting.TIMELAPSE_DURATION);
    }
    public static Request createTimelapseDurationSetRequest(int timelapseDuration) {
        return set(Setting.TIMELAPSE_DURATION, timelapseDuration);
    }
    public static Request createTimelapseDelayGetRequest() {
        return get(Setting.TIMELAPSE_DELAY);
    }
    public static Request createTimelapseDelaySetRequest(int timelapseDelay) {
        return set(Setting.TIMELAPSE_DELAY, timelapseDelay);
    }
    public static Request createTimelapseRawEnabledGetRequest() {
        return get(Setting.TIMELAPSE_RAW_ENABLED);
    }
    public static Request createTimelapseRawEnabledSetRequest(boolean enabled) {
        // Calls set(Setting, String) directly, skipping value tables, with the literal strings on
        // and off.
        return set(Setting.TIMELAPSE_RAW_ENABLED, enabled ? "on" : "off");
    }
    public static Request createTimelapseVideoFramerateGetRequest() {
        return get(Setting.TIMELAPSE_VIDEO_FRAMERATE);
    }
    public static Request createTimelapseVideoFramerateSetRequest(int timelapseVideoFramerate) {
        return set(Setting.TIMELAPSE_VIDEO_FRAMERATE, timelapseVideoFramerate);
    }
    public static Request createTimelapseExportModeGetRequest() {
        return get(Setting.TIMELAPSE_EXPORT_MODE);
    }
    public static Request createTimelapseExportModeSetRequest(TimelapseExportMode timelapseExportedType) {
        return set(Setting.TIMELAPSE_EXPORT_MODE, timelapseExportedType.ordinal());
    }
    public static Request createSelfTimerGetRequest() {
        return get(Setting.SELF_TIMER);
    }
    public static Request createSelfTimerSetRequest(int time) {
        return set(Setting.SELF_TIMER, time);
    }
    public static Request createLightingIntensityGetRequest() {
        return get(Setting.LIGHTING_INTENSITY);
    }
    public static Request createLightingIntensitySetRequest(LightingIntensity lightingIntensity) {
        // LightingIntensity OFF is ordinal 0 and STRONG is 3; the Metering and CurrentFrequency
        // setters below map their ordinals the same way.
        return set(Setting.LIGHTING_INTENSITY, lightingIntensity.ordinal());
    }
    public static Request createMeteringGetRequest() {
        return get(Setting.METERING);
    }
    public static Request createMeteringSetRequest(Metering metering) {
        return set(Setting.METERING, metering.ordinal());
    }
    public static Request createCurrentFrequencyGetRequest() {
        return get(Setting.CURRENT_FREQUENCY);
    }
    public static Request createCurrentFrequencySetRequest(CurrentFrequency currentFrequency) {
        return set(Setting.CURRENT_FREQUENCY, currentFrequency.ordinal());
    }
    public static Request createStillFocusModeGetRequest() {
        return get(Setting.STILL_FOCUS_MODE);
    }
    public static Request createStillFocusModeSetRequest(FocusMode stillFocusMode) {
        return set(Setting.STILL_FOCUS_MODE, stillFocusMode.ordinal());
    }
    public static Request createManualFocusInverseDistanceGetRequest() {
        return get(Setting.MANUAL_FOCUS_INVERSE_DISTANCE);
    }
    public static Request createManualFocusInverseDistanceSetRequest(float manualFocusInverseDistance) {
        // number drops the fraction of a whole float, so 2.0f is sent as "2" and 0.25f as "0.25".
        return set(Setting.MANUAL_FOCUS_INVERSE_DISTANCE, number(manualFocusInverseDistance));
    }
    public static Request createCameraClockGetRequest() {
        return get(Setting.CAMERA_CLOCK);
    }
    public static Request createCameraClockSetRequest(Date cameraClock) {
        // A new SimpleDateFormat on each call avoids sharing that non-thread-safe class; Locale.US
        // keeps the digits ASCII, and the JVM default time zone applies to the formatted clock.
        return set(Setting.CAMERA_CLOCK, new SimpleDateFormat(JsonRequest.DATE_FORMAT, Locale.US).format(cameraClock));
    }
    public static Request createAllSettingsGetRequest() {
        // Not built by get: it has its own method name and no parameter object.
        return new JsonRequest("dxo_all_settings_get", null, null);
    }
    public static Request createPShiftGetRequest() {
        return get(Setting.P_SHIFT);
    }
    public static Request createPShiftSetRequest(int pShift) {
        return set(Setting.P_SHIFT, pShift);
    }
    public static Request createTimezoneGetRequest() {
        return get(Setting.TIMEZONE);
    }
    public static Request createTimezoneSetRequest(String timezone) {
        // Strings pass through set(Setting, String) unchanged; a null string yields a request with
        // no method name.
        return set(Setting.TIMEZONE, timezone);
    }
    public static Request createArtistGetRequest() {
        return get(Setting.ARTIST);
    }
    public static Request createArtistSetRequest(String artistName) {
        return set(Setting.ARTIST, artistName);
    }
    public static Request createCopyrightGetRequest() {
        return get(Setting.COPYRIGHT);
    }
    public static Request createCopyrightSetRequest(String copyright) {
        return set(Setting.COPYRIGHT, copyright);
    }
    public static Request createHostnameGetRequest() {
        return get(Setting.HOSTNAME);
    }
    public static Request createHostnameSetRequest(String hostName) {
        return set(Setting.HOSTNAME, hostName);
    }
    public static Request createAppVersionGetRequest() {
        return get(Setting.APP_VERSION);
    }
    public static Request createAppVersionSetRequest(String appVersion) {
        return set(Setting.APP_VERSION, appVersion);
    }

    /**
     * A setting without a camera name in SettingUtils, or a value without a camera string, gives
     * a request the camera cannot take.
     */
    private static Request get(Setting setting) {
        GetSettingParam param = new GetSettingParam();
        // A Setting absent from the map gives a null type, and the method name then becomes null
        // as well.
        param.type = SettingUtils.paramToCamera.get(setting);
        return new JsonRequest(param.type == null ? null : "dxo_setting_get", param, null);
    }

    /**
     * The camera answers, then applies the value and sends dxo_setting_applied, which ends the
     * request.
     */
    private static Request set(Setting setting, String value) {
        SetSettingParam param = new SetSettingParam();
        param.type = SettingUtils.paramToCamera.get(setting);
        param.param = value;
        // A missing camera name or a null value, such as a key missing from a table, clears the
        // method name; the param object is built either way.
        return new JsonRequest(param.type == null || value == null ? null : "dxo_setting_set", param,
                "dxo_setting_applied");
    }

    /**
     * Enum ordinals and the EV bias and P shift steps go through the setting's value table; other
     * numbers are sent as they are.
     */
    private static Request set(Setting setting, int value) {
        // A null table means the setting has none, and the int is sent as String.valueOf; with a
        // table the int is only a key, so FlashMode.OFF looks up key 2.
        SparseArray<String> table = SettingUtils.paramToCameraArray.get(setting);
        return set(setting, table == null ? String.valueOf(value) : table.get(value));
    }

    /** Whole numbers are sent without a fraction, so 0 is "0" as the camera compares it. */
    private static String number(float value) {
        // The int cast truncates, so 2.5f compares unequal and keeps "2.5"; a value beyond int
        // range, such as 3e9f, casts to Integer.MAX_VALUE, compares unequal and prints as "3.0E9".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    /**
     * Wraps a native reference only; the atomic flag makes destroy, whether called directly or by
     * finalize, release it once.
     */
    private static final class CppProxy extends SettingRequestFactory {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy() {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
        private native void nativeDestroy(long nativeRef);
    }
}
