/*
 * Copies each camera setting reply into cameraService.cameraSettings, one field per callback, as
 * received and without conversion. A later reply for the same setting overwrites the earlier one,
 * so the latest report wins. Capture mode, still focus mode and video focus mode also post an
 * event after storing the value, letting subscribers react to those changes. App version, camera
 * clock, current frequency, manual focus inverse distance and timezone are received but neither
 * stored nor posted.
 */
package com.mivelia.infrastructure.camera.handlers

import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.camera.CaptureModeSettingEvent
import com.mivelia.infrastructure.camera.StillFocusModeSettingEvent
import com.mivelia.infrastructure.camera.VideoFocusModeSettingEvent
import com.mivelia.infrastructure.generated.request.Aperture
import com.mivelia.infrastructure.generated.request.CaptureMode
import com.mivelia.infrastructure.generated.request.CurrentFrequency
import com.mivelia.infrastructure.generated.request.ExposureTime
import com.mivelia.infrastructure.generated.request.FlashMode
import com.mivelia.infrastructure.generated.request.FocusMode
import com.mivelia.infrastructure.generated.request.Iso
import com.mivelia.infrastructure.generated.request.LightingIntensity
import com.mivelia.infrastructure.generated.request.Metering
import com.mivelia.infrastructure.generated.request.PhotoFormat
import com.mivelia.infrastructure.generated.request.SettingRequestReceptionHandler
import com.mivelia.infrastructure.generated.request.StillDriveMode
import com.mivelia.infrastructure.generated.request.TimelapseBulbRampingMode
import com.mivelia.infrastructure.generated.request.TimelapseExportMode
import com.mivelia.infrastructure.generated.request.WhiteBalanceMode

import java.util.Date

import org.greenrobot.eventbus.EventBus

/**
 * Class to handle reception responses from camera for camera setting request
 */
class CameraSettingReceptionHandler(private val cameraService: CameraService) : SettingRequestReceptionHandler() {
    override fun onAppVersion(value: String) {
        // Not needed to be tracked
    }

    override fun onAperture(value: Aperture) {
        cameraService.cameraSettings.aperture = value
    }

    override fun onArtist(value: String) {
        cameraService.cameraSettings.artist = value
    }

    override fun onCameraClock(value: Date) {
        // Not needed to be tracked
    }

    /**
     * The value is stored before the event is posted, so a subscriber that reads cameraSettings
     * while handling CaptureModeSettingEvent finds the new mode. A duplicate report posts a second
     * event even when the mode is unchanged.
     */
    override fun onCaptureMode(value: CaptureMode) {
        cameraService.cameraSettings.captureMode = value
        EventBus.getDefault().post(CaptureModeSettingEvent(value))
    }

    override fun onCopyright(value: String) {
        cameraService.cameraSettings.copyright = value
    }

    override fun onCurrentFrequency(value: CurrentFrequency) {
        // Not needed to be tracked
    }

    /**
     * EV bias, JPG compression, P shift, self timer and the timelapse integers are stored as plain
     * Int values with no check here on their range.
     */
    override fun onEvBias(evBias: Int) {
        cameraService.cameraSettings.evBias = evBias
    }

    override fun onExposureTime(value: ExposureTime) {
        cameraService.cameraSettings.exposureTime = value
    }

    override fun onFlashMode(value: FlashMode) {
        cameraService.cameraSettings.flashMode = value
    }

    override fun onHostname(value: String) {
        cameraService.cameraSettings.hostname = value
    }

    override fun onIso(value: Iso) {
        cameraService.cameraSettings.iso = value
    }

    override fun onJpgCompression(jpgCompression: Int) {
        cameraService.cameraSettings.jpgCompression = jpgCompression
    }

    override fun onLightingIntensity(value: LightingIntensity) {
        cameraService.cameraSettings.lightingIntensity = value
    }

    override fun onManualFocusInverseDistance(inverseDistance: Float) {
        // Not needed to be tracked
    }

    /**
     * Uses the same ExposureTime type as onExposureTime, so the ceiling comes from the same value
     * set as the current exposure time.
     */
    override fun onMaxExposure(value: ExposureTime) {
        cameraService.cameraSettings.maxExposure = value
    }

    /**
     * Uses the same Iso type as onIso, so the ceiling and the current ISO share one value set.
     */
    override fun onMaxIso(value: Iso) {
        cameraService.cameraSettings.maxIso = value
    }

    override fun onMetering(value: Metering) {
        cameraService.cameraSettings.metering = value
    }

    override fun onPShift(pShift: Int) {
        cameraService.cameraSettings.pShift = pShift
    }

    override fun onPhotoFormat(value: PhotoFormat) {
        cameraService.cameraSettings.photoFormat = value
    }

    override fun onSelfTimer(selfTimer: Int) {
        cameraService.cameraSettings.selfTimer = selfTimer
    }

    override fun onStillDriveMode(value: StillDriveMode) {
        cameraService.cameraSettings.stillDriveMode = value
    }

    /**
     * Stored before posting, like capture mode; a repeated report of the same focus mode still
     * posts a fresh event.
     */
    override fun onStillFocusMode(value: FocusMode) {
        cameraService.cameraSettings.stillFocusMode = value
            EventBus.getDefault().post(StillFocusModeSettingEvent(value))
    }

    override fun onTimelapseBulbRampingMode(value: TimelapseBulbRampingMode) {
        cameraService.cameraSettings.timelapseBulbRampingMode = value
    }

    override fun onTimelapseDelay(timelapseDelay: Int) {
        cameraService.cameraSettings.timelapseDelay = timelapseDelay
    }

    override fun onTimelapseDuration(timelapseDuration: Int) {
        cameraService.cameraSettings.timelapseDuration = timelapseDuration
    }

    override fun onTimelapseExportMode(value: TimelapseExportMode) {
        cameraService.cameraSettings.timelapseExportMode = value
    }

    override fun onTimelapseInterval(timelapseInterval: Int) {
        cameraService.cameraSettings.timelapseInterval = timelapseInterval
    }

    /**
     * A Boolean flag, unlike the other timelapse settings, which arrive as enums or Int values.
     */
    override fun onTimelapseRawEnabled(enabled: Boolean) {
        cameraService.cameraSettings.timelapseRawEnabled = enabled
    }

    override fun onTimelapseVideoFramerate(framerate: Int) {
        cameraService.cameraSettings.timelapseVideoFramerate = framerate
    }

    override fun onTimezone(value: String) {
        // Not needed to be tracked
    }

    override fun onVideoBitrate(bitrate: Int) {
        cameraService.cameraSettings.videoBitrate = bitrate
    }

    /**
     * Shares the FocusMode type with onStillFocusMode but writes a separate field and posts a
     * distinct event class, so subscribers can tell which focus mode changed.
     */
    override fun onVideoFocusMode(value: FocusMode) {
        cameraService.cameraSettings.videoFocusMode = value
        EventBus.getDefault().post(VideoFocusModeSettingEvent(value))
    }

    override fun onWhiteBalanceMode(value: WhiteBalanceMode) {
        cameraService.cameraSettings.whiteBalanceMode = value
    }
}
