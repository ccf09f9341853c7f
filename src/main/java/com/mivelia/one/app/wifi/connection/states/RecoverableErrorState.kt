/*
 * Marks a failure the user may retry from; entering and leaving do nothing. Cancelling asks the
 * camera service to stop the camera's Wi-Fi, but only when the communication service reports a
 * connected device. The camera service is bound on the application context and unbound from inside
 * its own callback after stopWifi is called.
 */
package com.mivelia.one.app.wifi.connection.states

import android.content.Context
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.communication.DeviceConnectionState
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.wifi.connection.WifiConnectionService.ServiceInterface
import com.mivelia.one.app.wifi.connection.WifiConnectionService.StateInterface

class RecoverableErrorState(
    val context: Context,
    val serviceInterface: ServiceInterface
) : StateInterface {
    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun onCancel() {
        // If the camera is connected, stop its Wi-Fi
        val cameraServiceConnector = ServiceConnector(CameraService::class.java)
        if (serviceInterface.communicationService.state == DeviceConnectionState.CONNECTED) {
            cameraServiceConnector.bind(context.applicationContext) {
                it.stopWifi()
                cameraServiceConnector.unbind()
            }
        }
    }
}
