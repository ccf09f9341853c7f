/*
 * Represents the resting state with no connection work in progress; every lifecycle callback is
 * empty, so entering, leaving or cancelling it has no side effects.
 */
package com.mivelia.one.app.wifi.connection.states

import android.content.Context
import com.mivelia.one.app.wifi.connection.WifiConnectionService.ServiceInterface
import com.mivelia.one.app.wifi.connection.WifiConnectionService.StateInterface

class IdleState(
    private val context: Context,
    private val serviceInterface: ServiceInterface
) : StateInterface {
    override fun onCreate() {
    }

    override fun onDestroy() {
    }

    override fun onCancel() {
    }
}
