package com.mivelia.infrastructure.utils

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receiver broadcast which notify the broadcast allowing to know at each moment the
 * service instance
 */
internal class ServiceBroadcastReceiver<T : Service>(private val handler: (T, Intent) -> Unit)
    : BroadcastReceiver() {
    /** Current active service. Null if service is inactive */
    var service: T? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        var receivedIntent: Intent? = intent
        // Read once, so the check and the handler call use the same service.
        val currentService = service
        if (currentService != null && receivedIntent != null) {
            // The replayed sticky intent delivered at registration is dropped, so the handler sees
            // only broadcasts received afterwards.
            if (isInitialStickyBroadcast) {
                receivedIntent = null
            }

            if (receivedIntent != null) {
                handler(currentService, receivedIntent)
            }
        }
    }
}
