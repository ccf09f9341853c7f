/*
 * Waits for the user to join the camera's network by hand, using the SSID last stored in
 * AppSettings. onCreate reads that SSID and subscribes to Wi-Fi network-state broadcasts. When a
 * broadcast reports that SSID, the service moves on to ENDPOINT_CONNECTION. Unlike the automatic
 * state, this one makes no attempts of its own and has no retry limit, so reports of any other
 * network are simply ignored.
 */
package com.mivelia.one.app.wifi.connection.states

import app.logging.AppLog
import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.communication.DeviceConnectionState
import com.mivelia.infrastructure.utils.EventBinder
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.infrastructure.utils.SystemBroadcastAdapter
import com.mivelia.one.app.AppSettings
import com.mivelia.one.app.wifi.connection.WifiConnectionService.ServiceInterface
import com.mivelia.one.app.wifi.connection.WifiConnectionService.State
import com.mivelia.one.app.wifi.connection.WifiConnectionService.StateInterface

class ManualSsidConnectionState(
    val context: Context,
    val serviceInterface: ServiceInterface
) : StateInterface {
    // ==========================================================================
    // Instance Fields
    // ==========================================================================
    private val eventBinder = EventBinder(context, SystemBroadcastAdapter)
    private lateinit var ssid: String

    override fun onCreate() {
        // The !! throws if no SSID was saved.
        ssid = AppSettings.getWifiLastSsid(context)!!
        eventBinder.bind(
            WifiManager.NETWORK_STATE_CHANGED_ACTION
        ) { intent ->
            intent.getParcelableExtra<WifiInfo>(WifiManager.EXTRA_WIFI_INFO)
                ?.let { onNetworkStateChange(it) }
        }
    }

    override fun onDestroy() {
        eventBinder.unbind()
    }

    /**
     * Runs only while the communication service reports a connected device; otherwise cancelling
     * does nothing.
     */
    override fun onCancel() {
        // If the camera is connected, stop its Wi-Fi
        val cameraServiceConnector = ServiceConnector(CameraService::class.java)
        if (serviceInterface.communicationService.state == DeviceConnectionState.CONNECTED) {
            // The application context is used for binding, and the connector unbinds itself once
            // stopWifi has been requested.
            cameraServiceConnector.bind(context.applicationContext) {
                it.stopWifi()
                cameraServiceConnector.unbind()
            }
        }
    }

    private fun onNetworkStateChange(wifiInfo: WifiInfo) {
        AppLog.d("Connected to SSID: ${wifiInfo.ssid}")
        // The stored name is quoted because Android reports SSIDs wrapped in double quotes.
        if (wifiInfo.ssid == "\"${ssid}\"") {
            serviceInterface.setState(State.ENDPOINT_CONNECTION)
        }
    }
}
