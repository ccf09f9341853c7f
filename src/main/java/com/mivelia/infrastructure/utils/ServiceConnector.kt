package com.mivelia.infrastructure.utils

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

/**
 * Binds a client to one of the app's services and hands back the service instance once connected.
 * The onServiceConnection and onServiceDisconnection handlers run on every connection and
 * disconnection, before the callback of bind or unbind.
 */
class ServiceConnector<T : Service>(private val serviceClass: Class<T>) {

    /**
     * Implemented by the binder that a service returns from onBind, to reach the service itself.
     */
    interface Binder<T : Service> {
        fun getService(): T
    }

    var service: T? = null
        private set

    val onServiceConnection = mutableListOf<(T) -> Unit>()
    val onServiceDisconnection = mutableListOf<(T) -> Unit>()

    private var context: Context? = null
    private var onConnected: ((T) -> Unit)? = null

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            @Suppress("UNCHECKED_CAST")
            val connected = (binder as Binder<T>).getService()
            service = connected
            onServiceConnection.forEach { it(connected) }
            onConnected?.invoke(connected)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            disconnect(null)
        }
    }

    /**
     * Binds to the service, started by this binding when autoCreate is set; otherwise the
     * connection comes once another client has created it. A null intent targets the service class.
     */
    @JvmOverloads
    fun bind(context: Context, intent: Intent? = null, autoCreate: Boolean = true, onConnected: ((T) -> Unit)? = null) {
        this.context = context
        this.onConnected = onConnected
        context.bindService(intent ?: Intent(context, serviceClass), connection,
                if (autoCreate) Context.BIND_AUTO_CREATE else 0)
    }

    /**
     * Unbinds from the service; the callback gets the service if it was connected.
     */
    @JvmOverloads
    fun unbind(onDisconnected: ((T) -> Unit)? = null) {
        val boundContext = context ?: return
        context = null
        onConnected = null
        disconnect(onDisconnected)
        boundContext.unbindService(connection)
    }

    private fun disconnect(onDisconnected: ((T) -> Unit)?) {
        val disconnected = service ?: return
        service = null
        onServiceDisconnection.forEach { it(disconnected) }
        onDisconnected?.invoke(disconnected)
    }
}
