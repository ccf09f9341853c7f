@file:JvmName("EventBinderKt")

package com.mivelia.infrastructure.utils

import android.app.Service
import android.content.Intent
import android.content.IntentFilter

/**
 * This function creates a ReceiverBroadcast and binds it to the onServiceConnection and
 * onServiceDisconnection handlers of the ServiceConnector
 */
fun <T : Service> ServiceConnector<T>.bindEvent(event: String, handler:
        (T, Intent) -> Unit, adapter: ReceiverAdapter = LocalBroadcastAdapter) {
    val receiver = ServiceBroadcastReceiver(handler)
    val filter = IntentFilter().apply {
        addAction(event)
    }

    // The receiver follows the service lifecycle: it is registered with the service as context on
    // each connection and unregistered on disconnection.
    onServiceConnection.add {
        receiver.service = it
        adapter.registerReceiver(it, receiver, filter)
    }
    onServiceDisconnection.add {
        adapter.unregisterReceiver(it, receiver)
        // Cleared after unregistering, so the receiver ignores any late delivery.
        receiver.service = null
    }
}
