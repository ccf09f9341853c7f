/*
 * Enumerates the connection modes; NONE stands for no active connection.
 */
package com.mivelia.infrastructure.communication

enum class DeviceConnectionMode {
    USB,
    WIFI,
    NONE
}
