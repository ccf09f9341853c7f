/*
 * Puts the communication service into Wi-Fi mode with the stored token and picks the next state
 * from the connection event that follows. If a device is already connected, onCreate first binds
 * the camera service and stops the wired link. Wi-Fi starts only if that succeeds; an error goes
 * to RECOVERABLE_ERROR. connectToWifiEndpoint registers on the default EventBus before changing
 * mode, and onEvent maps the event, together with whether a USB device is present, to the next
 * state. onDestroy unregisters from the bus and releases the camera binding.
 */
package com.mivelia.one.app.wifi.connection.states

import android.content.Context
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.communication.DeviceConnectionMode
import com.mivelia.infrastructure.communication.DeviceConnectionState
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason
import com.mivelia.infrastructure.communication.endpoints.WifiEndpoint
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.AppSettings
import com.mivelia.one.app.wifi.connection.WifiConnectionService.ServiceInterface
import com.mivelia.one.app.wifi.connection.WifiConnectionService.State
import com.mivelia.one.app.wifi.connection.WifiConnectionService.StateInterface
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class EndpointConnectionState(
    val context: Context,
    val serviceInterface: ServiceInterface
) : StateInterface {
    // ==========================================================================
    // Instance Fields
    // ==========================================================================
    private val cameraServiceConnector = ServiceConnector(CameraService::class.java)

    override fun onCreate() {
        // Nothing is connected, so Wi-Fi can start at once without binding the camera service.
        if (serviceInterface.communicationService.state != DeviceConnectionState.CONNECTED) {
            return connectToWifiEndpoint()
        }
        cameraServiceConnector.bind(context) {
            // Disconnect wired connection before proceeding
            // with establishing a Wi-Fi connection
            it.stopWiredConnection(object : RequestCompletionHandler() {
                override fun onSuccess() {
                    connectToWifiEndpoint()
                }

                override fun onError(errorCode: Int) {
                    serviceInterface.setState(State.RECOVERABLE_ERROR)
                }
            })
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        cameraServiceConnector.unbind()
    }

    override fun onCancel() {
    }

    @Suppress("unused")
    @Subscribe
    fun onEvent(event: DeviceConnectionStateEvent) {
        // Only a successful connection or a failed attempt ends this state; events with any other
        // disconnection reason are ignored and the state keeps waiting.
        if (event.isConnected || event.disconnectionReason == DeviceDisconnectionReason.CONNECTION_FAILED) {
            val hasUsbDevice = serviceInterface.communicationService.findUsbDevice() != null
            // Connected without USB gives IDLE, connected with USB gives CONNECTION_ESTABLISHED,
            // failed without USB gives RECOVERABLE_ERROR, and failed with USB gives
            // UNRECOVERABLE_ERROR.
            val targetState = when {
                event.isConnected && !hasUsbDevice -> {
                    // There is no camera connected via USB host connection
                    State.IDLE
                }
                event.isConnected && hasUsbDevice -> {
                    // There is a camera connected via USB host connection
                    State.CONNECTION_ESTABLISHED
                }
                !event.isConnected && !hasUsbDevice -> {
                    // There is no camera connected via USB host connection
                    State.RECOVERABLE_ERROR
                }
                else -> {
                    State.UNRECOVERABLE_ERROR
                }
            }
            serviceInterface.setState(targetState)
        }
    }

    private fun connectToWifiEndpoint() {
        // Registration comes before setMode so that any connection event the mode change triggers
        // can reach onEvent.
        EventBus.getDefault().register(this)
        val wifiEndpoint = WifiEndpoint(AppSettings.getWifiLastToken(context))
        serviceInterface.communicationService.setMode(DeviceConnectionMode.WIFI, wifiEndpoint)
    }
}
