/*
 * A connection state for an unrecoverable failure that waits for a USB device detach broadcast and
 * then returns the service to IDLE. onCreate binds the listener and onDestroy unbinds it, so the
 * two calls must pair, while onCancel does nothing.
 */
package com.mivelia.one.app.wifi.connection.states

import android.content.Context
import android.hardware.usb.UsbManager

import com.mivelia.infrastructure.utils.EventBinder
import com.mivelia.infrastructure.utils.SystemBroadcastAdapter
import com.mivelia.one.app.wifi.connection.WifiConnectionService

class UnrecoverableErrorState(
    val context: Context,
    val serviceInterface: WifiConnectionService.ServiceInterface
) : WifiConnectionService.StateInterface {

    private val eventBinder = EventBinder(context, SystemBroadcastAdapter)

    override fun onCreate() {
        eventBinder.bind(UsbManager.ACTION_USB_DEVICE_DETACHED) {
            onUsbDeviceDetached()
        }
    }

    override fun onDestroy() {
        eventBinder.unbind()
    }

    override fun onCancel() {
    }

    private fun onUsbDeviceDetached() {
        serviceInterface.setState(WifiConnectionService.State.IDLE)
    }
}
