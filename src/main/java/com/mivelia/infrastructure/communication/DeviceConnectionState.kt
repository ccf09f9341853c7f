/*
 * Three connection states: not connected, connecting and connected.
 */
package com.mivelia.infrastructure.communication

enum class DeviceConnectionState {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED
}
