/*
 * Names the camera settings. Every constant except QUICKVIEW_PREFERENCE has a callback of the
 * matching name in CameraSettingReceptionHandler. The constants are ordinary enum values with no
 * payload, so they only identify a setting and carry no value of it.
 */
package com.mivelia.infrastructure.camera

/**
 * Identifies the camera settings
 */
enum class Setting {
    APERTURE,
    APP_VERSION,
    ARTIST,
    CAMERA_CLOCK,
    CAPTURE_MODE,
    COPYRIGHT,
    CURRENT_FREQUENCY,
    EV_BIAS,
    EXPOSURE_TIME,
    FLASH_MODE,
    HOSTNAME,
    ISO,
    JPG_COMPRESSION,
    LIGHTING_INTENSITY,
    MANUAL_FOCUS_INVERSE_DISTANCE,
    MAX_EXPOSURE,
    MAX_ISO,
    METERING,
    P_SHIFT,
    PHOTO_FORMAT,
    QUICKVIEW_PREFERENCE,
    SELF_TIMER,
    STILL_DRIVE_MODE,
    STILL_FOCUS_MODE,
    TIMELAPSE_BULB_RAMPING_MODE,
    TIMELAPSE_DELAY,
    TIMELAPSE_DURATION,
    TIMELAPSE_EXPORT_MODE,
    TIMELAPSE_INTERVAL,
    TIMELAPSE_RAW_ENABLED,
    TIMELAPSE_VIDEO_FRAMERATE,
    TIMEZONE,
    VIDEO_BITRATE,
    VIDEO_FOCUS_MODE,
    WHITE_BALANCE_MODE
}
