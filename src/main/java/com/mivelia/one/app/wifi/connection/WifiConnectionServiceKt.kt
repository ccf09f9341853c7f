/*
 * Stores a WifiConnectionService.State in an Intent as a serializable extra.
 */
package com.mivelia.one.app.wifi.connection

import android.content.Intent

private const val EXTRA_WIFI_CONNECTION_STATE = "EXTRA_WIFI_CONNECTION_STATE"

/**
 * Null when the extra is absent.
 */
var Intent.wifiConnectionStateExtra: WifiConnectionService.State?
    get() = getSerializableExtra(EXTRA_WIFI_CONNECTION_STATE) as WifiConnectionService.State?
    set(value) {
        putExtra(EXTRA_WIFI_CONNECTION_STATE, value)
    }
