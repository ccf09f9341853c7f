/*
 * Builds, once at class initialization, fixed lookup tables that translate application settings
 * into the parameter names and value strings used on the camera side, and translate names back
 * into settings. paramToCamera gives each Setting its name string, and paramToApplication is its
 * inverse. paramToCameraArray points a Setting with an enumerated or stepped value at a
 * SparseArray. That table turns an int into the value string: an enum ordinal, or a signed step
 * count for EV bias and p-shift. A caller finds the name first, then, if the setting has a table,
 * the value string in it. There are no methods: every piece of state is a public static table
 * filled by the static block.
 */
package com.mivelia.camera.simulator.protocol.utils;

import android.util.SparseArray;

import com.mivelia.infrastructure.camera.Setting;
import com.mivelia.infrastructure.generated.request.Aperture;
import com.mivelia.infrastructure.generated.request.CaptureMode;
import com.mivelia.infrastructure.generated.request.CurrentFrequency;
import com.mivelia.infrastructure.generated.request.ExposureTime;
import com.mivelia.infrastructure.generated.request.FlashMode;
import com.mivelia.infrastructure.generated.request.FocusMode;
import com.mivelia.infrastructure.generated.request.Iso;
import com.mivelia.infrastructure.generated.request.LightingIntensity;
import com.mivelia.infrastructure.generated.request.Metering;
import com.mivelia.infrastructure.generated.request.PhotoFormat;
import com.mivelia.infrastructure.generated.request.StillDriveMode;
import com.mivelia.infrastructure.generated.request.TimelapseBulbRampingMode;
import com.mivelia.infrastructure.generated.request.TimelapseExportMode;
import com.mivelia.infrastructure.generated.request.WhiteBalanceMode;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state, and every table is filled in the static block below, so each one is
 * complete before any code can read it through this class.
 */
public class SettingUtils {

    /**
     * Keyed by Setting, with the parameter name as the value. The 34 names put below are pairwise
     * different, which keeps the inverse in paramToApplication from losing entries.
     */
    public static final HashMap<Setting, String> paramToCamera = new HashMap<>();
    /**
     * Inverse of paramToCamera, filled by the loop that follows its puts. A name that was never
     * registered gets null from get.
     */
    public static final HashMap<String, Setting> paramToApplication = new HashMap<>();
    /**
     * Only settings with an enumerated or stepped value appear here. Free-form ones such as
     * ARTIST, HOSTNAME or TIMELAPSE_DELAY have a name in paramToCamera but no table, so get
     * returns null for them.
     */
    public static final HashMap<Setting, SparseArray<String>> paramToCameraArray = new HashMap<>();

    /**
     * Each table is keyed by an int. For enum-backed settings that int is the constant's
     * ordinal(), so lookups must pass ordinal() too. Reordering or inserting constants in the enum
     * shifts every key after the change.
     */
    public static final SparseArray<String> apertureToCamera = new SparseArray<>();
    public static final SparseArray<String> captureModeToCamera = new SparseArray<>();
    public static final SparseArray<String> currentFrequencyToCamera = new SparseArray<>();
    public static final SparseArray<String> driveModeToCamera = new SparseArray<>();
    /**
     * Keyed by signed thirds of an EV step, from -9 to 9, instead of by an ordinal.
     */
    public static final SparseArray<String> evBiasToCamera = new SparseArray<>();
    public static final SparseArray<String> exposureTimeToCamera = new SparseArray<>();
    public static final SparseArray<String> flashModeToCamera = new SparseArray<>();
    public static final SparseArray<String> isoToCamera = new SparseArray<>();
    public static final SparseArray<String> lightingIntensityToCamera = new SparseArray<>();
    public static final SparseArray<String> meteringToCamera = new SparseArray<>();
    /**
     * Keyed by the signed shift itself, from -9 to 9.
     */
    public static final SparseArray<String> pShiftToCamera = new SparseArray<>();
    public static final SparseArray<String> photoFormatToCamera = new SparseArray<>();
    public static final SparseArray<String> stillAutoFocusModeToCamera = new SparseArray<>();
    /**
     * Uses the same FocusMode enum as stillAutoFocusModeToCamera, but holds fewer modes.
     */
    public static final SparseArray<String> videoFocusModeToCamera = new SparseArray<>();
    public static final SparseArray<String> timelapseBulbRampingModeToCamera = new SparseArray<>();
    public static final SparseArray<String> timelapseExportModeToCamera = new SparseArray<>();
    public static final SparseArray<String> whiteBalancePresetToCamera = new SparseArray<>();

    static  {
        // Initialize mapping between camera parameter and application parameter
        paramToCamera.put(Setting.APERTURE, "aperture");
        paramToCamera.put(Setting.APP_VERSION, "app_version");
        paramToCamera.put(Setting.ARTIST, "artist");
        paramToCamera.put(Setting.CAMERA_CLOCK, "camera_clock");
        // Several names differ from the Setting name: CAPTURE_MODE becomes "shooting_mode",
        // CURRENT_FREQUENCY becomes "image_flicker" and PHOTO_FORMAT becomes "raw". The strings,
        // not the enum names, are what paramToApplication is keyed by.
        paramToCamera.put(Setting.CAPTURE_MODE, "shooting_mode");
        paramToCamera.put(Setting.COPYRIGHT, "copyright");
        paramToCamera.put(Setting.CURRENT_FREQUENCY, "image_flicker");
        paramToCamera.put(Setting.EV_BIAS, "ev_bias");
        paramToCamera.put(Setting.EXPOSURE_TIME, "exposure_time");
        paramToCamera.put(Setting.FLASH_MODE, "flash");
        paramToCamera.put(Setting.HOSTNAME, "hostname");
        paramToCamera.put(Setting.ISO, "iso");
        paramToCamera.put(Setting.JPG_COMPRESSION, "photo_quality");
        paramToCamera.put(Setting.LIGHTING_INTENSITY, "lighting_intensity");
        paramToCamera.put(Setting.MANUAL_FOCUS_INVERSE_DISTANCE, "mf_inv_distance");
        paramToCamera.put(Setting.MAX_EXPOSURE, "max_exposure");
        // MAX_ISO and MAX_EXPOSURE have names of their own, but they reuse the ISO and exposure
        // value tables in paramToCameraArray.
        paramToCamera.put(Setting.MAX_ISO, "iso_boundaries");
        paramToCamera.put(Setting.METERING, "ae_region");
        paramToCamera.put(Setting.P_SHIFT, "modep_shift");
        paramToCamera.put(Setting.PHOTO_FORMAT, "raw");
        paramToCamera.put(Setting.SELF_TIMER, "selftimer");
        paramToCamera.put(Setting.STILL_DRIVE_MODE, "drive");
        paramToCamera.put(Setting.STILL_FOCUS_MODE, "af_mode");
        paramToCamera.put(Setting.TIMELAPSE_BULB_RAMPING_MODE, "timelapse_bramping_mode");
        paramToCamera.put(Setting.TIMELAPSE_DELAY, "timelapse_delay");
        paramToCamera.put(Setting.TIMELAPSE_DURATION, "timelapse_duration");
        paramToCamera.put(Setting.TIMELAPSE_EXPORT_MODE, "timelapse_export_mode");
        paramToCamera.put(Setting.TIMELAPSE_INTERVAL, "timelapse_interval");
        paramToCamera.put(Setting.TIMELAPSE_RAW_ENABLED, "timelapse_raw");
        paramToCamera.put(Setting.TIMELAPSE_VIDEO_FRAMERATE, "timelapse_video_framerate");
        paramToCamera.put(Setting.TIMEZONE, "time_zone");
        paramToCamera.put(Setting.VIDEO_BITRATE, "video_quality");
        paramToCamera.put(Setting.VIDEO_FOCUS_MODE, "video_af_focusing_mode");
        paramToCamera.put(Setting.WHITE_BALANCE_MODE, "awb_mode");

        // Create reverse mapping
        for (Map.Entry<Setting, String> entry: paramToCamera.entrySet()) {
            // Runs after every put above, so a pair added to paramToCamera after this loop would
            // have no reverse entry. If two settings ever shared a name, the one HashMap iteration
            // reaches last would win, and insertion order doesn't decide which that is.
            paramToApplication.put(entry.getValue(), entry.getKey());
        }

        // Init mapping between application and camera array parameters
        paramToCameraArray.put(Setting.APERTURE, apertureToCamera);
        // The tables are registered while still empty. This works because the map holds the same
        // SparseArray objects that are filled further down, so by the end of the static block
        // every registered table is populated.
        paramToCameraArray.put(Setting.CAPTURE_MODE, captureModeToCamera);
        paramToCameraArray.put(Setting.CURRENT_FREQUENCY, currentFrequencyToCamera);
        paramToCameraArray.put(Setting.EV_BIAS, evBiasToCamera);
        paramToCameraArray.put(Setting.EXPOSURE_TIME, exposureTimeToCamera);
        paramToCameraArray.put(Setting.FLASH_MODE, flashModeToCamera);
        paramToCameraArray.put(Setting.ISO, isoToCamera);
        paramToCameraArray.put(Setting.LIGHTING_INTENSITY, lightingIntensityToCamera);
        // MAX_EXPOSURE points at the very same exposureTimeToCamera instance as EXPOSURE_TIME.
        // Both accept the same values, "auto" included, and any change to that table affects both
        // settings.
        paramToCameraArray.put(Setting.MAX_EXPOSURE, exposureTimeToCamera);
        // Same sharing for MAX_ISO with isoToCamera: one instance serves both ISO and MAX_ISO.
        paramToCameraArray.put(Setting.MAX_ISO, isoToCamera);
        paramToCameraArray.put(Setting.METERING, meteringToCamera);
        paramToCameraArray.put(Setting.P_SHIFT, pShiftToCamera);
        paramToCameraArray.put(Setting.PHOTO_FORMAT, photoFormatToCamera);
        paramToCameraArray.put(Setting.STILL_DRIVE_MODE, driveModeToCamera);
        paramToCameraArray.put(Setting.STILL_FOCUS_MODE, stillAutoFocusModeToCamera);
        paramToCameraArray.put(Setting.VIDEO_FOCUS_MODE, videoFocusModeToCamera);
        paramToCameraArray.put(Setting.TIMELAPSE_BULB_RAMPING_MODE, timelapseBulbRampingModeToCamera);
        paramToCameraArray.put(Setting.TIMELAPSE_EXPORT_MODE, timelapseExportModeToCamera);
        paramToCameraArray.put(Setting.WHITE_BALANCE_MODE, whiteBalancePresetToCamera);

        // Create aperture mapping
        apertureToCamera.put(Aperture.AUTO.ordinal(), "auto");
        // F-numbers are written without a trailing ".0": F_2_0 gives "2" and F_2_2 gives "2.2",
        // while AUTO gives "auto". The keys follow the declaration order of the Aperture enum.
        apertureToCamera.put(Aperture.F_1_8.ordinal(), "1.8");
        apertureToCamera.put(Aperture.F_2_0.ordinal(), "2");
        apertureToCamera.put(Aperture.F_2_2.ordinal(), "2.2");
        apertureToCamera.put(Aperture.F_2_5.ordinal(), "2.5");
        apertureToCamera.put(Aperture.F_2_8.ordinal(), "2.8");
        apertureToCamera.put(Aperture.F_3_2.ordinal(), "3.2");
        apertureToCamera.put(Aperture.F_3_5.ordinal(), "3.5");
        apertureToCamera.put(Aperture.F_4_0.ordinal(), "4");
        apertureToCamera.put(Aperture.F_4_5.ordinal(), "4.5");
        apertureToCamera.put(Aperture.F_5_0.ordinal(), "5");
        apertureToCamera.put(Aperture.F_5_6.ordinal(), "5.6");
        apertureToCamera.put(Aperture.F_6_3.ordinal(), "6.3");
        apertureToCamera.put(Aperture.F_7_1.ordinal(), "7.1");
        apertureToCamera.put(Aperture.F_8_0.ordinal(), "8");
        apertureToCamera.put(Aperture.F_9_0.ordinal(), "9");
        apertureToCamera.put(Aperture.F_10_0.ordinal(), "10");
        apertureToCamera.put(Aperture.F_11_0.ordinal(), "11");

        // Create capture mode mapping
        captureModeToCamera.put(CaptureMode.AUTO.ordinal(), "auto");
        captureModeToCamera.put(CaptureMode.SPORT.ordinal(), "sport");
        captureModeToCamera.put(CaptureMode.PORTRAIT.ordinal(), "portrait");
        captureModeToCamera.put(CaptureMode.LANDSCAPE.ordinal(), "landscape");
        captureModeToCamera.put(CaptureMode.NIGHT.ordinal(), "night");
        captureModeToCamera.put(CaptureMode.PROGRAM.ordinal(), "program");
        // SPEED goes out as "shutter". It is the only capture mode whose string isn't the
        // lower-case form of its constant name.
        captureModeToCamera.put(CaptureMode.SPEED.ordinal(), "shutter");
        captureModeToCamera.put(CaptureMode.APERTURE.ordinal(), "aperture");
        captureModeToCamera.put(CaptureMode.MANUAL.ordinal(), "manual");
        captureModeToCamera.put(CaptureMode.VIDEO_AUTO.ordinal(), "video_auto");
        captureModeToCamera.put(CaptureMode.SLOW_MOTION.ordinal(), "slow_motion");
        captureModeToCamera.put(CaptureMode.VIDEO_MANUAL.ordinal(), "video_manual");

        // Create current frequency mapping
        currentFrequencyToCamera.put(CurrentFrequency.UNKNOWN.ordinal(), "unknown");
        // UNKNOWN is mapped as well, so it yields "unknown" here rather than null.
        currentFrequencyToCamera.put(CurrentFrequency.FREQ_50_HZ.ordinal(), "50hz");
        currentFrequencyToCamera.put(CurrentFrequency.FREQ_60_HZ.ordinal(), "60hz");

        // Create drive mode mapping
        driveModeToCamera.put(StillDriveMode.SINGLE.ordinal(), "single");
        // Only these two drive modes have strings. Any other StillDriveMode constant would get
        // null from get.
        driveModeToCamera.put(StillDriveMode.TIMELAPSE.ordinal(), "timelapse");

        // Create ev bias value mapping
        evBiasToCamera.put(-9, "-3.0");
        // Each key step is a third of an EV, and key k gives k/3 rounded to one decimal. For
        // example, 4 gives 4/3, about 1.33, written "+1.3", and -5 gives about -1.67, written
        // "-1.7". Positive values carry a "+", zero is a plain "0", and keys outside -9..9 return
        // null.
        evBiasToCamera.put(-8, "-2.7");
        evBiasToCamera.put(-7, "-2.3");
        evBiasToCamera.put(-6, "-2.0");
        evBiasToCamera.put(-5, "-1.7");
        evBiasToCamera.put(-4, "-1.3");
        evBiasToCamera.put(-3, "-1.0");
        evBiasToCamera.put(-2, "-0.7");
        evBiasToCamera.put(-1, "-0.3");
        evBiasToCamera.put(0, "0");
        evBiasToCamera.put(1, "+0.3");
        evBiasToCamera.put(2, "+0.7");
        evBiasToCamera.put(3, "+1.0");
        evBiasToCamera.put(4, "+1.3");
        evBiasToCamera.put(5, "+1.7");
        evBiasToCamera.put(6, "+2.0");
        evBiasToCamera.put(7, "+2.3");
        evBiasToCamera.put(8, "+2.7");
        evBiasToCamera.put(9, "+3.0");

        // Create exposure time mapping
        exposureTimeToCamera.put(ExposureTime.AUTO.ordinal(), "auto");
        // Strings are seconds written as numerator/denominator: EXP_1_8000 gives "1/8000". Whole
        // seconds keep a denominator of 1, so EXP_30_1 gives "30/1". AUTO gives "auto".
        exposureTimeToCamera.put(ExposureTime.EXP_1_64000.ordinal(), "1/64000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_50000.ordinal(), "1/50000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_40000.ordinal(), "1/40000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_32000.ordinal(), "1/32000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_25000.ordinal(), "1/25000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_20000.ordinal(), "1/20000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_16000.ordinal(), "1/16000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_12000.ordinal(), "1/12000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_10000.ordinal(), "1/10000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_8000.ordinal(), "1/8000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_6500.ordinal(), "1/6500");
        exposureTimeToCamera.put(ExposureTime.EXP_1_5000.ordinal(), "1/5000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_4000.ordinal(), "1/4000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_3200.ordinal(), "1/3200");
        exposureTimeToCamera.put(ExposureTime.EXP_1_2500.ordinal(), "1/2500");
        exposureTimeToCamera.put(ExposureTime.EXP_1_2000.ordinal(), "1/2000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_1600.ordinal(), "1/1600");
        exposureTimeToCamera.put(ExposureTime.EXP_1_1250.ordinal(), "1/1250");
        exposureTimeToCamera.put(ExposureTime.EXP_1_1000.ordinal(), "1/1000");
        exposureTimeToCamera.put(ExposureTime.EXP_1_800.ordinal(), "1/800");
        exposureTimeToCamera.put(ExposureTime.EXP_1_640.ordinal(), "1/640");
        exposureTimeToCamera.put(ExposureTime.EXP_1_500.ordinal(), "1/500");
        exposureTimeToCamera.put(ExposureTime.EXP_1_400.ordinal(), "1/400");
        exposureTimeToCamera.put(ExposureTime.EXP_1_320.ordinal(), "1/320");
        exposureTimeToCamera.put(ExposureTime.EXP_1_250.ordinal(), "1/250");
        exposureTimeToCamera.put(ExposureTime.EXP_1_200.ordinal(), "1/200");
        exposureTimeToCamera.put(ExposureTime.EXP_1_160.ordinal(), "1/160");
        exposureTimeToCamera.put(ExposureTime.EXP_1_125.ordinal(), "1/125");
        exposureTimeToCamera.put(ExposureTime.EXP_1_100.ordinal(), "1/100");
        exposureTimeToCamera.put(ExposureTime.EXP_1_80.ordinal(), "1/80");
        exposureTimeToCamera.put(ExposureTime.EXP_1_60.ordinal(), "1/60");
        exposureTimeToCamera.put(ExposureTime.EXP_1_50.ordinal(), "1/50");
        exposureTimeToCamera.put(ExposureTime.EXP_1_40.ordinal(), "1/40");
        exposureTimeToCamera.put(ExposureTime.EXP_1_30.ordinal(), "1/30");
        exposureTimeToCamera.put(ExposureTime.EXP_1_25.ordinal(), "1/25");
        exposureTimeToCamera.put(ExposureTime.EXP_1_20.ordinal(), "1/20");
        exposureTimeToCamera.put(ExposureTime.EXP_1_15.ordinal(), "1/15");
        exposureTimeToCamera.put(ExposureTime.EXP_1_13.ordinal(), "1/13");
        exposureTimeToCamera.put(ExposureTime.EXP_1_10.ordinal(), "1/10");
        exposureTimeToCamera.put(ExposureTime.EXP_1_8.ordinal(), "1/8");
        exposureTimeToCamera.put(ExposureTime.EXP_1_6.ordinal(), "1/6");
        exposureTimeToCamera.put(ExposureTime.EXP_1_5.ordinal(), "1/5");
        exposureTimeToCamera.put(ExposureTime.EXP_1_4.ordinal(), "1/4");
        exposureTimeToCamera.put(ExposureTime.EXP_1_3.ordinal(), "1/3");
        // From here on the numerator isn't always 1: EXP_2_5 gives "2/5", which is 0.4 s. So the
        // string can't be built from the denominator alone and has to be listed.
        exposureTimeToCamera.put(ExposureTime.EXP_2_5.ordinal(), "2/5");
        exposureTimeToCamera.put(ExposureTime.EXP_1_2.ordinal(), "1/2");
        exposureTimeToCamera.put(ExposureTime.EXP_2_3.ordinal(), "2/3");
        exposureTimeToCamera.put(ExposureTime.EXP_4_5.ordinal(), "4/5");
        exposureTimeToCamera.put(ExposureTime.EXP_1_1.ordinal(), "1/1");
        exposureTimeToCamera.put(ExposureTime.EXP_5_4.ordinal(), "5/4");
        exposureTimeToCamera.put(ExposureTime.EXP_3_2.ordinal(), "3/2");
        exposureTimeToCamera.put(ExposureTime.EXP_2_1.ordinal(), "2/1");
        exposureTimeToCamera.put(ExposureTime.EXP_5_2.ordinal(), "5/2");
        exposureTimeToCamera.put(ExposureTime.EXP_3_1.ordinal(), "3/1");
        exposureTimeToCamera.put(ExposureTime.EXP_4_1.ordinal(), "4/1");
        exposureTimeToCamera.put(ExposureTime.EXP_5_1.ordinal(), "5/1");
        exposureTimeToCamera.put(ExposureTime.EXP_6_1.ordinal(), "6/1");
        exposureTimeToCamera.put(ExposureTime.EXP_8_1.ordinal(), "8/1");
        exposureTimeToCamera.put(ExposureTime.EXP_10_1.ordinal(), "10/1");
        exposureTimeToCamera.put(ExposureTime.EXP_12_1.ordinal(), "12/1");
        exposureTimeToCamera.put(ExposureTime.EXP_15_1.ordinal(), "15/1");
        exposureTimeToCamera.put(ExposureTime.EXP_20_1.ordinal(), "20/1");
        exposureTimeToCamera.put(ExposureTime.EXP_25_1.ordinal(), "25/1");
        exposureTimeToCamera.put(ExposureTime.EXP_30_1.ordinal(), "30/1");

        // Create flash mode mapping
        flashModeToCamera.put(FlashMode.AUTO.ordinal(), "auto");
        // The flash strings are the lower-case constant names. Ordinals follow the FlashMode
        // declaration order, not the order written here.
        flashModeToCamera.put(FlashMode.ON.ordinal(), "on");
        flashModeToCamera.put(FlashMode.OFF.ordinal(), "off");

        // Create iso mapping
        isoToCamera.put(Iso.AUTO.ordinal(), "auto");
        // Each explicit ISO value gets an "iso" prefix, so ISO_800 gives "iso800", while AUTO
        // stays "auto". MAX_ISO reads these same strings.
        isoToCamera.put(Iso.ISO_100.ordinal(), "iso100");
        isoToCamera.put(Iso.ISO_125.ordinal(), "iso125");
        isoToCamera.put(Iso.ISO_160.ordinal(), "iso160");
        isoToCamera.put(Iso.ISO_200.ordinal(), "iso200");
        isoToCamera.put(Iso.ISO_250.ordinal(), "iso250");
        isoToCamera.put(Iso.ISO_320.ordinal(), "iso320");
        isoToCamera.put(Iso.ISO_400.ordinal(), "iso400");
        isoToCamera.put(Iso.ISO_500.ordinal(), "iso500");
        isoToCamera.put(Iso.ISO_640.ordinal(), "iso640");
        isoToCamera.put(Iso.ISO_800.ordinal(), "iso800");
        isoToCamera.put(Iso.ISO_1000.ordinal(), "iso1000");
        isoToCamera.put(Iso.ISO_1250.ordinal(), "iso1250");
        isoToCamera.put(Iso.ISO_1600.ordinal(), "iso1600");
        isoToCamera.put(Iso.ISO_2000.ordinal(), "iso2000");
        isoToCamera.put(Iso.ISO_2500.ordinal(), "iso2500");
        isoToCamera.put(Iso.ISO_3200.ordinal(), "iso3200");
        isoToCamera.put(Iso.ISO_4000.ordinal(), "iso4000");
        isoToCamera.put(Iso.ISO_5000.ordinal(), "iso5000");
        isoToCamera.put(Iso.ISO_6400.ordinal(), "iso6400");
        isoToCamera.put(Iso.ISO_8000.ordinal(), "iso8000");
        isoToCamera.put(Iso.ISO_10000.ordinal(), "iso10000");
        isoToCamera.put(Iso.ISO_12800.ordinal(), "iso12800");
        isoToCamera.put(Iso.ISO_25600.ordinal(), "iso25600");
        isoToCamera.put(Iso.ISO_51200.ordinal(), "iso51200");

        // Create lighting intensity mapping
        lightingIntensityToCamera.put(LightingIntensity.OFF.ordinal(), "off");
        lightingIntensityToCamera.put(LightingIntensity.SLIGHT.ordinal(), "slight");
        lightingIntensityToCamera.put(LightingIntensity.MEDIUM.ordinal(), "medium");
        lightingIntensityToCamera.put(LightingIntensity.STRONG.ordinal(), "strong");

        // Create metering mapping
        meteringToCamera.put(Metering.SPOT.ordinal(), "spot");
        // These values go under the "ae_region" name registered for METERING, not under a name
        // spelled like the setting.
        meteringToCamera.put(Metering.MULTI.ordinal(), "multi");
        meteringToCamera.put(Metering.CENTER.ordinal(), "center");

        // Create p-shift mapping
        pShiftToCamera.put(-9, "-9");
        // Key and string hold the same number, and only the format differs: a "+" on positives, so
        // 3 gives "+3", -3 gives "-3" and 0 gives "0". Keys outside -9..9 return null.
        pShiftToCamera.put(-8, "-8");
        pShiftToCamera.put(-7, "-7");
        pShiftToCamera.put(-6, "-6");
        pShiftToCamera.put(-5, "-5");
        pShiftToCamera.put(-4, "-4");
        pShiftToCamera.put(-3, "-3");
        pShiftToCamera.put(-2, "-2");
        pShiftToCamera.put(-1, "-1");
        pShiftToCamera.put(0, "0");
        pShiftToCamera.put(1, "+1");
        pShiftToCamera.put(2, "+2");
        pShiftToCamera.put(3, "+3");
        pShiftToCamera.put(4, "+4");
        pShiftToCamera.put(5, "+5");
        pShiftToCamera.put(6, "+6");
        pShiftToCamera.put(7, "+7");
        pShiftToCamera.put(8, "+8");
        pShiftToCamera.put(9, "+9");

        // The camera's raw switch: JPG alone without it.
        photoFormatToCamera.put(PhotoFormat.JPG.ordinal(), "off");
        photoFormatToCamera.put(PhotoFormat.RAW.ordinal(), "on");
        // SUPER_RAW is a third value of the same "raw" parameter, not a separate switch.
        photoFormatToCamera.put(PhotoFormat.SUPER_RAW.ordinal(), "super_raw");

        // Create still focus mode mapping
        stillAutoFocusModeToCamera.put(FocusMode.SINGLE.ordinal(), "af-s");
        // Still modes use short codes: "af-s", "af-c", "af-od" and "mf". HYPERFOCAL is spelled out
        // in full.
        stillAutoFocusModeToCamera.put(FocusMode.CONTINUOUS.ordinal(), "af-c");
        stillAutoFocusModeToCamera.put(FocusMode.ON_DEMAND.ordinal(), "af-od");
        stillAutoFocusModeToCamera.put(FocusMode.MANUAL.ordinal(), "mf");
        stillAutoFocusModeToCamera.put(FocusMode.HYPERFOCAL.ordinal(), "hyperfocal");

        // Create video focus mode mapping
        videoFocusModeToCamera.put(FocusMode.CONTINUOUS.ordinal(), "enable_AF_C");
        videoFocusModeToCamera.put(FocusMode.MANUAL.ordinal(), "enable_MF");
        videoFocusModeToCamera.put(FocusMode.HYPERFOCAL.ordinal(), "enable_hyperfocal");

        // Ramping is either automatic or off. These strings go under the "timelapse_bramping_mode"
        // name.
        timelapseBulbRampingModeToCamera.put(TimelapseBulbRampingMode.AUTO.ordinal(), "auto");
        timelapseBulbRampingModeToCamera.put(TimelapseBulbRampingMode.NONE.ordinal(), "none");

        // JPG is sent as "jpeg". TimelapseExportMode is a different enum from PhotoFormat, so its
        // JPG ordinal has no tie to PhotoFormat.JPG's.
        timelapseExportModeToCamera.put(TimelapseExportMode.JPG.ordinal(), "jpeg");
        timelapseExportModeToCamera.put(TimelapseExportMode.VIDEO.ordinal(), "video");

        // Create white balance preset mapping
        whiteBalancePresetToCamera.put(WhiteBalanceMode.AUTO.ordinal(), "auto");
        // Presets other than AUTO keep an initial capital, unlike "auto" and the lower-case
        // strings in most of the other tables, so the exact case is part of the value.
        whiteBalancePresetToCamera.put(WhiteBalanceMode.INCANDESCENT.ordinal(), "Incandescent");
        whiteBalancePresetToCamera.put(WhiteBalanceMode.FLUORESCENT.ordinal(), "Fluorescent");
        whiteBalancePresetToCamera.put(WhiteBalanceMode.SUNNY.ordinal(), "Sunny");
        whiteBalancePresetToCamera.put(WhiteBalanceMode.CLOUDY.ordinal(), "Cloudy");
        whiteBalancePresetToCamera.put(WhiteBalanceMode.SHADE.ordinal(), "Shade");
    }
}
