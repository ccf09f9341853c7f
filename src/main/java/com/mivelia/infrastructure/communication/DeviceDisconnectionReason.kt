/*
 * Pairs each disconnection reason with a fixed negative error code. fromErrorCode scans all values
 * in order and returns the first match, or UNKNOWN for any unmatched code.
 */
package com.mivelia.infrastructure.communication

enum class DeviceDisconnectionReason(val errorCode: Int) {
    UNKNOWN(-1000),
    MANUALLY_CLOSED(-1001),
    CONNECTION_FAILED(-1002),
    WIFI_SSID_CHANGED(-1003),
    WIFI_CONNECTION_LOST(-1004);

    companion object {

        fun fromErrorCode(errorCode: Int): DeviceDisconnectionReason {
            for (reason in values()) {
                if (reason.errorCode == errorCode) {
                    return reason
                }
            }
            return UNKNOWN
        }
    }
}
