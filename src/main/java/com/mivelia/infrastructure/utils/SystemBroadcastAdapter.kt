package com.mivelia.infrastructure.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * SystemBroadcastAdapter is an implementation of [ReceiverAdapter] that is based on top of the standard system's
 * broadcast mechanism. Every [BroadcastReceiver] registered here has to be unregistered as well.
 */
object SystemBroadcastAdapter : ReceiverAdapter {
    private val receivers = mutableListOf<BroadcastReceiver>()

    /**
     * Each receiver is tracked only after the system registration succeeds.
     */
    override fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        context.registerReceiver(receiver, filter)
        receivers += receiver
    }

    /**
     * The receiver leaves the list before the system call, so the list no longer holds it even if
     * that call fails.
     */
    override fun unregisterReceiver(context: Context, receiver: BroadcastReceiver) {
        receivers -= receiver
        context.unregisterReceiver(receiver)
    }
}
