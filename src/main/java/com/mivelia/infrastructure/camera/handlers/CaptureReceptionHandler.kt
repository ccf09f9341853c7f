/*
 * Handles the camera's replies to capture requests by splitting them between CameraService state
 * and EventBus events. Capture parameters, capture status, face detection status and the timelapse
 * and video recording statuses replace the values held by the service. Focus status is both stored
 * and posted. Digital zoom and the photo-taken file entries are only posted. A subscriber that
 * registers late can therefore still read the stored statuses from the service, but it will miss
 * any zoom value or photo entry posted before it registered.
 */
package com.mivelia.infrastructure.camera.handlers

import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.camera.DigitalZoomEvent
import com.mivelia.infrastructure.camera.FocusEvent
import com.mivelia.infrastructure.camera.PhotoTakenEvent
import com.mivelia.infrastructure.camera.PhotoTakenRawEvent
import com.mivelia.infrastructure.generated.request.CaptureParameters
import com.mivelia.infrastructure.generated.request.CaptureRequestReceptionHandler
import com.mivelia.infrastructure.generated.request.CaptureStatus
import com.mivelia.infrastructure.generated.request.FaceDetectionStatus
import com.mivelia.infrastructure.generated.request.FileEntry
import com.mivelia.infrastructure.generated.request.FocusStatus
import com.mivelia.infrastructure.generated.request.TimelapseRecordingStatus
import com.mivelia.infrastructure.generated.request.TimelapseStatus
import com.mivelia.infrastructure.generated.request.VideoRecordingStatus

import org.greenrobot.eventbus.EventBus

/**
 * Class to handle reception responses from camera for capture request
 */
class CaptureReceptionHandler(private val cameraService: CameraService) : CaptureRequestReceptionHandler() {
    override fun onCaptureParameters(value: CaptureParameters) {
        cameraService.captureParameters = value
    }

    override fun onCaptureStatus(value: CaptureStatus) {
        cameraService.captureStatus = value
    }

    /**
     * The zoom factor is not kept on the service, so its last value exists only in the events
     * delivered so far.
     */
    override fun onDigitalZoom(zoom: Float) {
        EventBus.getDefault().post(DigitalZoomEvent(zoom))
    }

    override fun onFaceDetectionStatus(value: FaceDetectionStatus) {
        cameraService.faceDetectionStatus = value
    }

    /**
     * Assigned before posting, so a FocusEvent subscriber that reads cameraService.focusStatus
     * sees the same value the event carries.
     */
    override fun onFocusStatus(value: FocusStatus) {
        cameraService.focusStatus = value
        EventBus.getDefault().post(FocusEvent(value))
    }

    /**
     * Processed and raw results arrive through separate callbacks and become separate event types,
     * so subscribers choose which file entries to receive.
     */
    override fun onPhotoTaken(value: FileEntry) {
        EventBus.getDefault().post(PhotoTakenEvent(value))
    }

    override fun onPhotoTakenRaw(value: FileEntry) {
        EventBus.getDefault().post(PhotoTakenRawEvent(value))
    }

    /**
     * The timelapse and video recording callbacks only update the service; nothing is posted from
     * them here, so observers must read the service fields to see changes.
     */
    override fun onTimelapseRecordingStatus(value: TimelapseRecordingStatus) {
        cameraService.timelapseRecordingStatus = value
    }

    override fun onTimelapseStatus(value: TimelapseStatus) {
        cameraService.timelapseStatus = value
    }

    override fun onVideoRecordingStatus(value: VideoRecordingStatus) {
        cameraService.videoRecordingStatus = value
    }
}
