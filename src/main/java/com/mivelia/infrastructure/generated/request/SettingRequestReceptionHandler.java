package com.mivelia.infrastructure.generated.request;

import java.util.Date;

/**
 * Listener for the reception of received setting requests.
 */
public abstract class SettingRequestReceptionHandler {
    /**
     * Called when receiving a response on getting the aperture.
     */
    public abstract void onAperture(Aperture aperture);

    /**
     * Called when receiving a response on getting the flash mode.
     */
    public abstract void onFlashMode(FlashMode flashMode);

    /**
     * Called when receiving a response on getting the exposure time.
     */
    public abstract void onExposureTime(ExposureTime exposureTime);

    /**
     * Called when receiving a response on getting the max exposure time.
     */
    public abstract void onMaxExposure(ExposureTime value);

    /**
     * Called when receiving a response on getting the timelapse bulb ramping mode.
     */
    public abstract void onTimelapseBulbRampingMode(TimelapseBulbRampingMode value);

    /**
     * Called when receiving a response on getting the ISO value.
     */
    public abstract void onIso(Iso iso);

    /**
     * Called when receiving a response on getting the max ISO value.
     */
    public abstract void onMaxIso(Iso maxIso);

    /**
     * Called when receiving a response on getting the EV bias.
     */
    public abstract void onEvBias(int evBias);

    /**
     * Called when receiving a response on getting the capture mode.
     */
    public abstract void onCaptureMode(CaptureMode captureMode);

    /**
     * Called when receiving a response on getting the photo format.
     */
    public abstract void onPhotoFormat(PhotoFormat photoFormat);

    /**
     * Called when receiving a response on getting the WB mode.
     */
    public abstract void onWhiteBalanceMode(WhiteBalanceMode wbMode);

    /**
     * Called when receiving a response on getting the JPG compression factor.
     */
    public abstract void onJpgCompression(int jpgCompressionFactor);

    /**
     * Called when receiving a response on getting the video capture focus mode.
     */
    public abstract void onVideoFocusMode(FocusMode videoFocusMode);

    /**
     * Called when receiving a response on getting the still drive mode.
     */
    public abstract void onStillDriveMode(StillDriveMode stillDriveMode);

    /**
     * Called when receiving a response on getting the timelapse interval.
     */
    public abstract void onTimelapseInterval(int timelapseInterval);

    /**
     * Called when receiving a response on getting the video bitrate.
     */
    public abstract void onVideoBitrate(int videoBitrate);

    /**
     * Called when receiving a response on getting the timelapse duration.
     */
    public abstract void onTimelapseDuration(int timelapseDuration);

    /**
     * Called when receiving a response on getting the timelapse delay.
     */
    public abstract void onTimelapseDelay(int timelapseDelay);

    /**
     * Called when receiving a response on getting whether timelapse raw recording is enabled.
     */
    public abstract void onTimelapseRawEnabled(boolean enabled);

    /**
     * Called when receiving a response on getting the timelapse resulting video framerate.
     */
    public abstract void onTimelapseVideoFramerate(int timelapseVideoFramerate);

    /**
     * Called when receiving a response on getting the timelapse exported file type.
     */
    public abstract void onTimelapseExportMode(TimelapseExportMode timelapseExportedType);

    /**
     * Called when receiving a response on getting the self timer duration.
     */
    public abstract void onSelfTimer(int time);

    /**
     * Called when receiving a response on getting the lighting intensity.
     */
    public abstract void onLightingIntensity(LightingIntensity lightingIntensity);

    /**
     * Called when receiving a response on getting the metering mode.
     */
    public abstract void onMetering(Metering metering);

    /**
     * Called when receiving a response on getting the current frequency range.
     */
    public abstract void onCurrentFrequency(CurrentFrequency currentFrequency);

    /**
     * Called when receiving a response on getting the still capture focus mode.
     */
    public abstract void onStillFocusMode(FocusMode stillFocusMode);

    /**
     * Called when receiving a response on getting the manual focus inverse distance.
     */
    public abstract void onManualFocusInverseDistance(float manualFocusInverseDistance);

    /**
     * Called when receiving a response on getting the camera's clock.
     */
    public abstract void onCameraClock(Date cameraClock);

    /**
     * Called when receiving a response on getting the P shift.
     */
    public abstract void onPShift(int pShift);

    /**
     * Called when receiving a response on getting the timezone.
     */
    public abstract void onTimezone(String timezone);

    /**
     * Called when receiving a response on getting the artist name.
     */
    public abstract void onArtist(String artistName);

    /**
     * Called when receiving a response on getting the copyright.
     */
    public abstract void onCopyright(String copyright);

    /**
     * Called when receiving a response on getting the hostname.
     */
    public abstract void onHostname(String hostName);

    /**
     * Called when receiving a response on getting the app version.
     */
    public abstract void onAppVersion(String appVersion);

}
