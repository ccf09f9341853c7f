/*
 * Declares how a broadcast receiver is registered with a filter under a context and later
 * unregistered.
 */
package com.mivelia.infrastructure.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

interface ReceiverAdapter {
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter)
    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver)
}
