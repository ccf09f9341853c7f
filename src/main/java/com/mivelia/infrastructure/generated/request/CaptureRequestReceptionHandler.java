/*
 * Callback contract for capture events: a subclass implements each abstract method to receive
 * capture parameters and status, the zoom level, face and focus results, taken photos as FileEntry
 * with a separate method for raw ones, and timelapse and video recording status.
 */
package com.mivelia.infrastructure.generated.request;

public abstract class CaptureRequestReceptionHandler {
    public abstract void onCaptureParameters(CaptureParameters data);

    public abstract void onCaptureStatus(CaptureStatus data);

    public abstract void onDigitalZoom(float data);

    public abstract void onFaceDetectionStatus(FaceDetectionStatus data);

    public abstract void onFocusStatus(FocusStatus data);

    public abstract void onPhotoTaken(FileEntry data);

    public abstract void onPhotoTakenRaw(FileEntry data);

    public abstract void onTimelapseRecordingStatus(TimelapseRecordingStatus data);

    public abstract void onTimelapseStatus(TimelapseStatus data);

    public abstract void onVideoRecordingStatus(VideoRecordingStatus data);
}
