package com.mivelia.infrastructure.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * This class is in charge to manage the binding/unbinding of events. It allows to add/remove
 * broadcast receivers mapped to the events with simplicity and elegancy
 * @param context Android context
 * @param adapter Receiver adapter
 */
class EventBinder(private val context: Context, private val adapter: ReceiverAdapter) {
    /* Registered receivers */
    private val receivers = arrayListOf<BroadcastReceiver>()

    /**
     * Register a broadcast receiver to a specific event. The receiver will call the handler each
     * time the event is received
     * @param event Name of the event
     * @param handler Handler to be executed
     */
    fun bind(event: String, handler: (Intent) -> Unit) {
        // Each call makes a new receiver, so binding the same event twice delivers it twice until
        // unbind.
        val receiver = SimpleBroadcastReceiver(handler)
        val filter = IntentFilter().apply {
            addAction(event)
        }
        adapter.registerReceiver(context, receiver, filter)
        receivers.add(receiver)
    }

    /**
     * Unregister all the handlers that were registered in the bind phase
     */
    fun unbind() {
        receivers.forEach {
            adapter.unregisterReceiver(context, it)
        }
        // Clearing the list keeps a second unbind from unregistering the same receivers again.
        receivers.clear()
    }
}
