/*
 * Asks the camera to open its own Wi-Fi access point and moves the connection service on,
 * depending on the outcome. onCreate first checks the communication link, and if it is not
 * connected it goes straight to AUTO_SSID_CONNECTION without registering anything. Otherwise it
 * subscribes to the EventBus, binds the camera service and sends a start request. That request
 * uses the camera hostname as the SSID and a fresh random UUID as the token, and both are saved to
 * app settings first. A request error leads to RECOVERABLE_ERROR, and the final choice comes from
 * the credentials acceptance event.
 */
package com.mivelia.one.app.wifi.connection.states

import android.content.Context
import android.telephony.TelephonyManager

import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.camera.WifiCredentialsAcceptanceStatusEvent
import com.mivelia.infrastructure.communication.DeviceConnectionState
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler
import com.mivelia.infrastructure.generated.request.WifiMode
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.AppSettings
import com.mivelia.one.app.wifi.connection.WifiConnectionService

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.UUID

class WifiStartState(
    val context: Context,
    val serviceInterface: WifiConnectionService.ServiceInterface
) : WifiConnectionService.StateInterface {

    private val cameraServiceConnector = ServiceConnector(CameraService::class.java)

    override fun onCreate() {
        if (serviceInterface.communicationService.state != DeviceConnectionState.CONNECTED) {
            // we only handle this case if communication is still connected
            serviceInterface.setState(WifiConnectionService.State.AUTO_SSID_CONNECTION)
            return
        }

        EventBus.getDefault().register(this)

        cameraServiceConnector.bind(context,
            onConnected = { cameraService ->
                val telephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val ssid = cameraService.cameraSettings.hostname
                val ssidToken = UUID.randomUUID().toString()

                val countryCode = telephonyManager.networkCountryIso.takeIf { it.isNotEmpty() }?.toUpperCase()

                AppSettings.setWifiLastSsid(context, ssid)
                AppSettings.setWifiLastToken(context, ssidToken)

                cameraService.startWifi(WifiMode.ACCESS_POINT, ssid, "", ssidToken, countryCode,
                    object : RequestCompletionHandler() {
                        // Success only means the request went through, so the state change waits
                        // for the WifiCredentialsAcceptanceStatusEvent handled in onEvent.
                        override fun onSuccess() {
                        }

                        override fun onError(errorCode: Int) {
                            serviceInterface.setState(WifiConnectionService.State.RECOVERABLE_ERROR)
                        }
                    }
                )
            }
        )
    }

    override fun onDestroy() {
        cameraServiceConnector.unbind()
        EventBus.getDefault().unregister(this)
    }

    override fun onCancel() {
        // If the camera service is not bound yet, the ?. call skips stopWifi entirely.
        cameraServiceConnector.service?.stopWifi()
    }

    /**
     * Maps the camera's verdict on the credentials: accepted moves to AUTO_SSID_CONNECTION and
     * rejected moves to RECOVERABLE_ERROR.
     */
    @Subscribe
    fun onEvent(event: WifiCredentialsAcceptanceStatusEvent) {
        serviceInterface.setState(
            if (event.succeeded)
                WifiConnectionService.State.AUTO_SSID_CONNECTION
            else
                WifiConnectionService.State.RECOVERABLE_ERROR
        )
    }
}
