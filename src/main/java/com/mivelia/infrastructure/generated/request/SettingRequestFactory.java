package com.mivelia.infrastructure.generated.request;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Request factory allowing to create each and every setting request.
 */
public abstract class SettingRequestFactory {
    /**
     * Each Get request is answered through the matching SettingRequestReceptionHandler callback,
     * for example createFlashModeGetRequest through onFlashMode.
     */
    public static native Request createFlashModeGetRequest();
    public static native Request createFlashModeSetRequest(FlashMode flashMode);
    public static native Request createApertureGetRequest();
    public static native Request createApertureSetRequest(Aperture aperture);
    public static native Request createExposureTimeGetRequest();
    public static native Request createExposureTimeSetRequest(ExposureTime exposureTime);
    public static native Request createMaxExposureGetRequest();
    /**
     * The cap reuses the ExposureTime type, so any value valid for the exposure time fits here.
     */
    public static native Request createMaxExposureSetRequest(ExposureTime value);
    public static native Request createTimelapseBulbRampingModeGetRequest();
    public static native Request createTimelapseBulbRampingModeSetRequest(TimelapseBulbRampingMode value);
    public static native Request createIsoGetRequest();
    public static native Request createIsoSetRequest(Iso iso);
    public static native Request createMaxIsoGetRequest();
    /**
     * Takes the full Iso enum, so the type also accepts AUTO as a maximum.
     */
    public static native Request createMaxIsoSetRequest(Iso maxIso);
    public static native Request createEvBiasGetRequest();
    public static native Request createEvBiasSetRequest(int evBias);
    public static native Request createCaptureModeGetRequest();
    public static native Request createCaptureModeSetRequest(CaptureMode captureMode);
    public static native Request createPhotoFormatGetRequest();
    public static native Request createPhotoFormatSetRequest(PhotoFormat photoFormat);
    public static native Request createWhiteBalanceModeGetRequest();
    public static native Request createWhiteBalanceModeSetRequest(WhiteBalanceMode wbm);
    public static native Request createJpgCompressionGetRequest();
    public static native Request createJpgCompressionSetRequest(int jpgCompression);
    public static native Request createVideoFocusModeGetRequest();
    /**
     * Video and still focus are set separately but share FocusMode. They are answered by
     * onVideoFocusMode and onStillFocusMode.
     */
    public static native Request createVideoFocusModeSetRequest(FocusMode videoFocusMode);
    public static native Request createStillDriveModeGetRequest();
    public static native Request createStillDriveModeSetRequest(StillDriveMode stillDriveMode);
    public static native Request createTimelapseIntervalGetRequest();
    public static native Request createTimelapseIntervalSetRequest(int timelapseInterval);
    public static native Request createVideoBitrateGetRequest();
    public static native Request createVideoBitrateSetRequest(int videoBitrate);
    public static native Request createTimelapseDurationGetRequest();
    public static native Request createTimelapseDurationSetRequest(int timelapseDuration);
    public static native Request createTimelapseDelayGetRequest();
    public static native Request createTimelapseDelaySetRequest(int timelapseDelay);
    public static native Request createTimelapseRawEnabledGetRequest();
    public static native Request createTimelapseRawEnabledSetRequest(boolean enabled);
    public static native Request createTimelapseVideoFramerateGetRequest();
    public static native Request createTimelapseVideoFramerateSetRequest(int timelapseVideoFramerate);
    public static native Request createTimelapseExportModeGetRequest();
    public static native Request createTimelapseExportModeSetRequest(TimelapseExportMode timelapseExportedType);
    public static native Request createSelfTimerGetRequest();
    public static native Request createSelfTimerSetRequest(int time);
    public static native Request createLightingIntensityGetRequest();
    public static native Request createLightingIntensitySetRequest(LightingIntensity lightingIntensity);
    public static native Request createMeteringGetRequest();
    public static native Request createMeteringSetRequest(Metering metering);
    public static native Request createCurrentFrequencyGetRequest();
    public static native Request createCurrentFrequencySetRequest(CurrentFrequency currentFrequency);
    public static native Request createStillFocusModeGetRequest();
    public static native Request createStillFocusModeSetRequest(FocusMode stillFocusMode);
    public static native Request createManualFocusInverseDistanceGetRequest();
    /**
     * Takes a float, mirrored by onManualFocusInverseDistance. It applies to the MANUAL focus
     * mode.
     */
    public static native Request createManualFocusInverseDistanceSetRequest(float manualFocusInverseDistance);
    public static native Request createCameraClockGetRequest();
    /**
     * The clock is passed as a Date; the timezone is set separately as a String through
     * createTimezoneSetRequest.
     */
    public static native Request createCameraClockSetRequest(Date cameraClock);
    /**
     * Has no Set counterpart; it only reads.
     */
    public static native Request createAllSettingsGetRequest();
    public static native Request createPShiftGetRequest();
    public static native Request createPShiftSetRequest(int pShift);
    public static native Request createTimezoneGetRequest();
    public static native Request createTimezoneSetRequest(String timezone);
    public static native Request createArtistGetRequest();
    public static native Request createArtistSetRequest(String artistName);
    public static native Request createCopyrightGetRequest();
    public static native Request createCopyrightSetRequest(String copyright);
    public static native Request createHostnameGetRequest();
    public static native Request createHostnameSetRequest(String hostName);
    public static native Request createAppVersionGetRequest();
    public static native Request createAppVersionSetRequest(String appVersion);

    /**
     * Holds no instance methods; every factory entry point is static.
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
