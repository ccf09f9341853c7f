/*
 * Holds the state that EndpointConnectionState picks when the camera is connected and a USB device
 * is present. It only listens for USB-detached broadcasts and returns the service to IDLE when one
 * arrives. The receiver is bound in onCreate and released in onDestroy.
 */
package com.mivelia.one.app.wifi.connection.states

import android.content.Context
import android.hardware.usb.UsbManager
import com.mivelia.infrastructure.utils.EventBinder
import com.mivelia.infrastructure.utils.SystemBroadcastAdapter
import com.mivelia.one.app.wifi.connection.WifiConnectionService.ServiceInterface
import com.mivelia.one.app.wifi.connection.WifiConnectionService.State
import com.mivelia.one.app.wifi.connection.WifiConnectionService.StateInterface

class ConnectionEstablishedState(
    val context: Context,
    val serviceInterface: ServiceInterface
) : StateInterface {
    // ==========================================================================
    // Instance Fields
    // ==========================================================================
    private val eventBinder = EventBinder(context, SystemBroadcastAdapter)

    override fun onCreate() {
        eventBinder.bind(
            UsbManager.ACTION_USB_DEVICE_DETACHED
        ) { onUsbDeviceDetached() }
    }

    override fun onDestroy() {
        eventBinder.unbind()
    }

    override fun onCancel() {
    }

    /**
     * Any detach broadcast triggers this, whichever USB device was removed.
     */
    private fun onUsbDeviceDetached() {
        serviceInterface.setState(State.IDLE)
    }
}
