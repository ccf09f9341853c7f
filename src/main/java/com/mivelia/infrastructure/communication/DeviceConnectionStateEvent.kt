/*
 * Holds one of two payloads, depending on the constructor used: either a disconnection reason, or
 * a connection mode with a protocol number. Properties are set only by the constructors, and the
 * unset fields keep their defaults of NONE, -1 and UNKNOWN.
 */
package com.mivelia.infrastructure.communication

class DeviceConnectionStateEvent {

    var connectionMode: DeviceConnectionMode = DeviceConnectionMode.NONE
        private set
    var protocolNumber: Int = -1
        private set
    var disconnectionReason = DeviceDisconnectionReason.UNKNOWN
        private set

    constructor(disconnectionReason: DeviceDisconnectionReason) {
        this.disconnectionReason = disconnectionReason
    }

    constructor(connectionMode: DeviceConnectionMode, protocolNumber: Int) {
        this.connectionMode = connectionMode
        this.protocolNumber = protocolNumber
    }

    /**
     * Built from a reason, the mode stays NONE, so the result is false. Built from a mode, it is
     * true unless that mode is NONE.
     */
    val isConnected: Boolean
        get() = connectionMode != DeviceConnectionMode.NONE
}
