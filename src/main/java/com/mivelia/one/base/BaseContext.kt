/*
 * Gives callers one read path to app and camera state. Each state getter first asks the live
 * service, then falls back to the most recent sticky event of the matching type on the default
 * EventBus, and finally to a default, so none of them returns null. Implementers supply only the
 * seven ServiceConnector properties, and every service accessor and state getter is derived from
 * them through default getters. The lookup chain runs again on every read, so two reads can come
 * from different sources if a connector's service changes in between. The notification connector
 * has no accessor here.
 */
package com.mivelia.one.base

import com.mivelia.infrastructure.camera.CameraMediaService
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.camera.CameraSettings
import com.mivelia.infrastructure.camera.CameraSettingsEvent
import com.mivelia.infrastructure.camera.CaptureParametersEvent
import com.mivelia.infrastructure.camera.CaptureStatusEvent
import com.mivelia.infrastructure.camera.TimelapseRecordingStatusEvent
import com.mivelia.infrastructure.camera.TimelapseStatusEvent
import com.mivelia.infrastructure.communication.CommunicationService
import com.mivelia.infrastructure.generated.request.CaptureParameters
import com.mivelia.infrastructure.generated.request.CaptureStatus
import com.mivelia.infrastructure.generated.request.TimelapseRecordingStatus
import com.mivelia.infrastructure.generated.request.TimelapseStatus
import com.mivelia.infrastructure.stream.QuickviewService
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.NotificationService
import com.mivelia.one.app.StateService
import com.mivelia.one.app.device.DeviceMediaService
import com.mivelia.one.app.utils.Elements

import org.greenrobot.eventbus.EventBus

interface BaseContext {
    val cameraServiceConnector: ServiceConnector<CameraService>
    val cameraMediaServiceConnector: ServiceConnector<CameraMediaService>
    val communicationServiceConnector: ServiceConnector<CommunicationService>
    val deviceMediaServiceConnector: ServiceConnector<DeviceMediaService>
    val quickviewServiceConnector: ServiceConnector<QuickviewService>
    val notificationServiceConnector: ServiceConnector<NotificationService>

    val stateServiceConnector: ServiceConnector<StateService>

    val states: Elements<StateService.State>
        get() {
            // Copying the property into a local lets the null check smart-cast it, because a
            // getter-backed interface property cannot be smart-cast directly.
            val stateService = stateService
            if (stateService != null) {
                return stateService.states
            }

            // Fall back to the last sticky event when the service is not bound
            val statesEvent = EventBus.getDefault().getStickyEvent(StateService.StatesEvent::class.java)
            if (statesEvent != null) {
                return statesEvent.states
            }

            // An empty Elements is returned when there is neither a service nor a sticky
            // StatesEvent, so callers must handle an empty collection rather than null.
            return Elements()
        }

    /**
     * Each service accessor reads its connector on every call and passes through whatever service
     * it currently holds, which may be null.
     */
    val cameraService: CameraService?
        get() {
            return cameraServiceConnector.service
        }
    val cameraMediaService: CameraMediaService?
        get() {
            return cameraMediaServiceConnector.service
        }
    val communicationService: CommunicationService?
        get() {
            return communicationServiceConnector.service
        }
    val deviceMediaService: DeviceMediaService?
        get() {
            return deviceMediaServiceConnector.service
        }
    val quickviewService: QuickviewService?
        get() {
            return quickviewServiceConnector.service
        }

    val stateService: StateService?
        get() {
            return stateServiceConnector.service
        }

    /**
     * Follows the same order as states. When neither source exists, each call builds a new
     * CameraSettings instance, so changes made to it are not seen by later reads.
     */
    val cameraSettings: CameraSettings
        get() {
            val cameraService = cameraService
            if (cameraService != null) {
                return cameraService.cameraSettings
            }

            val cameraSettingsEvent = EventBus.getDefault().getStickyEvent(CameraSettingsEvent::class.java)
            if (cameraSettingsEvent != null) {
                return cameraSettingsEvent.settings
            }

            return CameraSettings()
        }

    /**
     * When no service or event is available, it falls back to the default that CameraService
     * exposes instead of building a new object.
     */
    val captureParameters: CaptureParameters
        get() {
            val cameraService = cameraService
            if (cameraService != null) {
                return cameraService.captureParameters
            }

            val captureParametersEvent = EventBus.getDefault().getStickyEvent(CaptureParametersEvent::class.java)
            if (captureParametersEvent != null) {
                return captureParametersEvent.captureParameters
            }

            return CameraService.defaultCaptureParameters
        }

    val captureStatus: CaptureStatus
        get() {
            // The live service wins over the sticky event, so the event is used only while the
            // connector has no service.
            val cameraService = cameraService
            if (cameraService != null) {
                return cameraService.captureStatus
            }

            val captureStatusEvent = EventBus.getDefault().getStickyEvent(CaptureStatusEvent::class.java)
            if (captureStatusEvent != null) {
                return captureStatusEvent.captureStatus
            }

            return CameraService.defaultCaptureStatus
        }

    val timelapseRecordingStatus: TimelapseRecordingStatus
        get() {
            // A sticky event keeps the last posted status, which may be older than the camera's
            // present state.
            val cameraService = cameraService
            if (cameraService != null) {
                return cameraService.timelapseRecordingStatus
            }

            val timelapseRecordingStatusEvent = EventBus.getDefault().getStickyEvent(TimelapseRecordingStatusEvent::class.java)
            if (timelapseRecordingStatusEvent != null) {
                return timelapseRecordingStatusEvent.timelapseRecordingStatus
            }

            return CameraService.defaultTimelapseRecordingStatus
        }

    val timelapseStatus: TimelapseStatus
        get() {
            // The same three-step order applies, ending with CameraService.defaultTimelapseStatus.
            val cameraService = cameraService
            if (cameraService != null) {
                return cameraService.timelapseStatus
            }

            val timelapseStatusEvent = EventBus.getDefault().getStickyEvent(TimelapseStatusEvent::class.java)
            if (timelapseStatusEvent != null) {
                return timelapseStatusEvent.timelapseStatus
            }

            return CameraService.defaultTimelapseStatus
        }
}
