package com.mivelia.infrastructure.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * SimpleBroadcastReceiver is a simple [BroadcastReceiver] that forwards the received intents to its handler.
 * If a <i>sticky</i> broadcast is already sent at the time of registration then the registered
 * [BroadcastReceiver] will receive the <i>sticky</i> broadcast, so we discard it.
 */
class SimpleBroadcastReceiver(private val handler: (Intent) -> Unit) : BroadcastReceiver() {
    /**
     * A null intent and the sticky broadcast replayed at registration both reach here, and neither
     * is passed to the handler.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        val safeIntent = intent?.let { if (isInitialStickyBroadcast) null else it }
        safeIntent?.let { handler(safeIntent) }
    }
}
