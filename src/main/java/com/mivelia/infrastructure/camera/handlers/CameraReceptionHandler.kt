/*
 * Routes the camera's replies to system requests either into CameraService or onto the default
 * EventBus. Camera infos and status each overwrite the value the service held before, so only the
 * latest reply is kept. A power-off report becomes a direct powerOff call on the service.
 * Idle-mode exit and both Wi-Fi credential results are turned into events for subscribers, and the
 * Wi-Fi protocol number is dropped.
 */
package com.mivelia.infrastructure.camera.handlers

import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.camera.IdleModeExitedEvent
import com.mivelia.infrastructure.camera.WifiCredentialsAcceptanceStatusEvent
import com.mivelia.infrastructure.camera.WifiCredentialsSharingStatusEvent
import com.mivelia.infrastructure.generated.request.CameraInfos
import com.mivelia.infrastructure.generated.request.CameraRequestReceptionHandler
import com.mivelia.infrastructure.generated.request.CameraStatus

import org.greenrobot.eventbus.EventBus

/**
 * Class to handle reception responses from camera for system request
 */
class CameraReceptionHandler(private val cameraService: CameraService) : CameraRequestReceptionHandler() {
    override fun onCameraInfos(value: CameraInfos) {
        cameraService.cameraInfos = value
    }

    override fun onCameraPowerOff() {
        // Acts immediately on the shared service rather than posting an event, so the service
        // reacts before any subscriber hears of it.
        cameraService.powerOff()
    }

    override fun onCameraStatus(value: CameraStatus) {
        cameraService.cameraStatus = value
    }

    /**
     * Nothing is stored for this reply; only subscribers registered when it arrives learn of it.
     */
    override fun onIdleModeExited() {
        EventBus.getDefault().post(IdleModeExitedEvent())
    }

    override fun onWifiCredentialsAcceptanceStatus(succeeded: Boolean) {
        EventBus.getDefault().post(WifiCredentialsAcceptanceStatusEvent(succeeded))
    }

    override fun onWifiCredentialsSharingStatus(succeeded: Boolean) {
        EventBus.getDefault().post(WifiCredentialsSharingStatusEvent(succeeded))
    }

    override fun onWifiProtocolNumber(protocolNumber: Int) {
        // Not used
    }
}
