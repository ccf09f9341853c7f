/*
 * Registers receivers with the LocalBroadcastManager of the given context and keeps its own list
 * of receivers registered through it; unregistering removes a receiver from both.
 */
package com.mivelia.infrastructure.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

object LocalBroadcastAdapter : ReceiverAdapter {

    private val receivers = arrayListOf<BroadcastReceiver>()

    override fun registerReceiver(context: Context, receiver: BroadcastReceiver,
            filter: IntentFilter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        receivers.add(receiver)
    }

    override fun unregisterReceiver(context: Context, receiver: BroadcastReceiver) {
        val broadcastManager = LocalBroadcastManager.getInstance(context)
        // remove drops only the first matching entry, so a receiver registered twice still stays
        // in the list once.
        receivers.remove(receiver)
        broadcastManager.unregisterReceiver(receiver)
    }
}
