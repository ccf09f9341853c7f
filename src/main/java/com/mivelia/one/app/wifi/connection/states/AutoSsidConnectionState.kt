/*
 * Joins the phone to the camera's access point automatically, using the SSID last stored in
 * AppSettings. onCreate reads that SSID, subscribes to Wi-Fi network-state broadcasts and makes a
 * first attempt. Each attempt either moves to ENDPOINT_CONNECTION when the phone is already on the
 * target network, or adds or updates a top-priority configuration and reconnects. The broadcast
 * handler and connectToAccessPoint share numRetries, so a join to the wrong network loops into
 * another attempt until the limit hands over to MANUAL_SSID_CONNECTION. onDestroy must unbind the
 * receiver so that no transition fires after the state is left.
 */
package com.mivelia.one.app.wifi.connection.states

import app.logging.AppLog
import android.content.Context
import android.net.wifi.WifiConfiguration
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

class AutoSsidConnectionState(
    val context: Context,
    val serviceInterface: ServiceInterface
) : StateInterface {
    // ==========================================================================
    // Instance Fields
    // ==========================================================================
    private val eventBinder = EventBinder(context, SystemBroadcastAdapter)
    /**
     * Set in onCreate; the !! there throws if no SSID was saved, so this state expects one to
     * exist before it is entered.
     */
    private lateinit var ssid: String

    /**
     * Counts attempts across broadcasts; connectToAccessPoint raises it before trying, so attempts
     * 1 to 3 go ahead and a fourth call switches to manual entry.
     */
    private var numRetries: Int = 0

    override fun onCreate() {
        ssid = AppSettings.getWifiLastSsid(context)!!
        // Broadcasts that carry no WifiInfo extra are ignored.
        eventBinder.bind(
            WifiManager.NETWORK_STATE_CHANGED_ACTION
        ) { intent ->
            intent.getParcelableExtra<WifiInfo>(WifiManager.EXTRA_WIFI_INFO)
                ?.let { onNetworkStateChange(it) }
        }
        connectToAccessPoint()
    }

    override fun onDestroy() {
        eventBinder.unbind()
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

    private fun connectToAccessPoint() {
        AppLog.d("Connecting to access point: $ssid (retry=$numRetries)")
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // With Wi-Fi switched off no attempt is made, and the user is sent straight to manual
        // connection.
        if (!wifiManager.isWifiEnabled) {
            return serviceInterface.setState(State.MANUAL_SSID_CONNECTION)
        }
        val connectionInfo = wifiManager.connectionInfo
        // Android reports SSIDs wrapped in double quotes, so the stored bare name is quoted before
        // comparing, e.g. cam becomes "cam".
        if (connectionInfo != null && connectionInfo.ssid == "\"${ssid}\"") {
            return serviceInterface.setState(State.ENDPOINT_CONNECTION)
        }
        numRetries++
        if (numRetries > 3) {
            return serviceInterface.setState(State.MANUAL_SSID_CONNECTION)
        }
        wifiManager.disconnect()
        val wifiConfigurations = wifiManager.configuredNetworks
        var wifiConfiguration = getConfiguration(wifiConfigurations, ssid)
        if (wifiConfiguration == null) {
            wifiConfiguration = WifiConfiguration().apply {
                this.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                this.SSID = "\"${ssid}\""
                // The new entry is ranked above every saved network, e.g. saved priorities 2 and 5
                // give 6; an empty list gives 1, because getMaxNetworkPriority starts from 0.
                this.priority = getMaxNetworkPriority(wifiConfigurations) + 1
            }
            val networkId = wifiManager.addNetwork(wifiConfiguration)
            // A failure is only logged, and the returned id is still used below.
            if (networkId == -1) {
                AppLog.e("addNetwork returned -1")
            }
            // Use the id assigned to the newly added network
            wifiConfiguration.networkId = networkId
        } else {
            wifiConfiguration.priority = getMaxNetworkPriority(wifiConfigurations) + 1
            val networkId = wifiManager.updateNetwork(wifiConfiguration)
            if (networkId == -1) {
                AppLog.e("updateNetwork returned -1")
            }
        }
        if (!wifiManager.enableNetwork(wifiConfiguration.networkId, true)) {
            AppLog.e("enableNetwork returned false")
        }
        wifiManager.reconnect()
    }

    private fun onNetworkStateChange(wifiInfo: WifiInfo) {
        AppLog.d("Connected to SSID: ${wifiInfo.ssid}")
        // A matching SSID ends the search; otherwise another attempt runs only while numRetries is
        // below 3, so a mismatch reported after the third attempt goes straight to manual entry.
        if (wifiInfo.ssid == "\"${ssid}\"") {
            serviceInterface.setState(State.ENDPOINT_CONNECTION)
        } else if (numRetries < 3) {
            connectToAccessPoint()
        } else {
            serviceInterface.setState(State.MANUAL_SSID_CONNECTION)
        }
    }

    private fun getConfiguration(
        configurations: List<WifiConfiguration>,
        ssid: String
    ): WifiConfiguration? {
        return configurations.find { it.SSID == "\"${ssid}\"" }
    }

    private fun getMaxNetworkPriority(configurations: List<WifiConfiguration>): Int {
        var priority = 0
        for (configuration in configurations) {
            if (configuration.priority > priority) {
                priority = configuration.priority
            }
        }
        return priority
    }
}
