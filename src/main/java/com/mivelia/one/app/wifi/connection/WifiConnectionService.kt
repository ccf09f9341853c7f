/*
 * Runs a Wi-Fi connection state machine as an Android service, where each State value is backed by
 * a StateInterface object that is created on entry and destroyed on exit. State objects receive a
 * ServiceInterfaceImpl, through which they switch state and reach the CommunicationService bound
 * in onCreate. Any state other than IDLE keeps the service started, IDLE stops it, and every
 * change is broadcast locally with the new state as an extra. EventBus disconnection and
 * S1_PRESSED events, cancel() and retry() drive it back to IDLE or restart it.
 */
package com.mivelia.one.app.wifi.connection

import app.logging.AppLog
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import com.mivelia.infrastructure.communication.CommunicationService
import com.mivelia.infrastructure.communication.DeviceConnectionMode
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.StateService
import com.mivelia.one.app.wifi.connection.states.AutoSsidConnectionState
import com.mivelia.one.app.wifi.connection.states.ConnectionEstablishedState
import com.mivelia.one.app.wifi.connection.states.EndpointConnectionState
import com.mivelia.one.app.wifi.connection.states.IdleState
import com.mivelia.one.app.wifi.connection.states.ManualSsidConnectionState
import com.mivelia.one.app.wifi.connection.states.RecoverableErrorState
import com.mivelia.one.app.wifi.connection.states.UnrecoverableErrorState
import com.mivelia.one.app.wifi.connection.states.WifiStartState
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WifiConnectionService : Service() {

    enum class State(val cancelable: Boolean) {

        IDLE(true),

        RECOVERABLE_ERROR(true),

        UNRECOVERABLE_ERROR(false),

        WIFI_START(true),

        AUTO_SSID_CONNECTION(true),

        MANUAL_SSID_CONNECTION(true),

        ENDPOINT_CONNECTION(false),

        CONNECTION_ESTABLISHED(false)

    }

    /**
     * onCreate runs right after a state is entered and onDestroy just before it is left; onCancel
     * runs only from cancel(), ahead of onDestroy.
     */
    interface StateInterface {

        fun onCreate()

        fun onDestroy()

        fun onCancel()

    }

    interface ServiceInterface {

        val communicationService: CommunicationService

        fun setState(state: State)

    }

    private inner class WifiConnectionServiceBinder : Binder(), ServiceConnector.Binder<WifiConnectionService> {

        override fun getService() = this@WifiConnectionService

    }

    private val binder = WifiConnectionServiceBinder()

    inner class ServiceInterfaceImpl : ServiceInterface {

        override fun setState(state: State) {
            this@WifiConnectionService.state = state
        }

        // Throws unless the connector currently holds a bound service, so states may use it only
        // while bound.
        override val communicationService get() = communicationServiceConnector.service!!

    }

    private val serviceInterface = ServiceInterfaceImpl()

    private val communicationServiceConnector = ServiceConnector<CommunicationService>(CommunicationService::class.java)

    var state = State.IDLE
        /**
         * Order matters: the old state is destroyed before the field changes, and synchronous
         * broadcast receivers see the new value before the new state's onCreate runs. Setting the
         * current value does nothing.
         */
        private set(value) {
            if (field == value) return
            AppLog.note("Change connection state from $field to $value")
            stateInterface.onDestroy()
            field = value
            if (value == State.IDLE) {
                stopSelf()
            } else {
                startService(Intent(this, WifiConnectionService::class.java))
            }
            LocalBroadcastManager.getInstance(this).sendBroadcastSync(Intent(EVENT_WIFI_CONNECTION_STATE_CHANGE)
                    .apply { wifiConnectionStateExtra = value })
            stateInterface = when (value) {
                State.IDLE -> IdleState(this, serviceInterface)
                State.RECOVERABLE_ERROR -> RecoverableErrorState(this, serviceInterface)
                State.UNRECOVERABLE_ERROR -> UnrecoverableErrorState(this, serviceInterface)
                State.WIFI_START -> WifiStartState(this, serviceInterface)
                State.AUTO_SSID_CONNECTION -> AutoSsidConnectionState(this, serviceInterface)
                State.MANUAL_SSID_CONNECTION -> ManualSsidConnectionState(this, serviceInterface)
                State.ENDPOINT_CONNECTION -> EndpointConnectionState(this, serviceInterface)
                State.CONNECTION_ESTABLISHED -> ConnectionEstablishedState(this, serviceInterface)
            }
            stateInterface.onCreate()
        }

    /**
     * Constructed but never given onCreate; it is only destroyed on the first state change.
     */
    private var stateInterface: StateInterface = IdleState(this, serviceInterface)

    override fun onCreate() {
        super.onCreate()
        AppLog.log("Creating WifiConnectionService")
        EventBus.getDefault().register(this)
        // Once bound, a device not already in WIFI mode starts the sequence at WIFI_START;
        // otherwise the service stays IDLE.
        communicationServiceConnector.bind(this) {
            if (it.getMode() != DeviceConnectionMode.WIFI) {
                state = State.WIFI_START
            }
        }
    }

    override fun onDestroy() {
        AppLog.log("Destroying WifiConnectionService")
        communicationServiceConnector.unbind { cancel() }
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder = binder

    @Subscribe
    fun onEvent(event: DeviceConnectionStateEvent) {
        // A CONNECTION_FAILED disconnection is not cancelled here.
        if (!event.isConnected && event.disconnectionReason != DeviceDisconnectionReason.CONNECTION_FAILED) cancel()
    }

    @Subscribe
    fun onEvent(event: StateService.StateAddedEvent) {
        if (event.state == StateService.State.S1_PRESSED) cancel()
    }

    fun cancel() {
        stateInterface.onCancel()
        // When already IDLE, onCancel still runs on the current state object, but the setter
        // changes nothing.
        state = State.IDLE
    }

    fun retry() {
        // Going through IDLE first tears down the current state and makes the WIFI_START
        // assignment take effect even when already in WIFI_START, which the setter would otherwise
        // ignore.
        cancel()
        state = State.WIFI_START
    }

    private companion object {
        const val EVENT_WIFI_CONNECTION_STATE_CHANGE = "EVENT_WIFI_CONNECTION_STATE_CHANGE"
    }

}
