/*
 * Keeps a WifiIndicatorLayout in step with EventBus connection events. It shows the border only
 * while the device is connected over Wi-Fi, and it sets the border quality from the measured
 * bandwidth. Registration happens in the constructor and is undone in the lifecycle's onDestroy,
 * which also detaches this observer.
 */
package com.mivelia.one.app.wifi.indicator

import android.arch.lifecycle.DefaultLifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.content.Context

import com.mivelia.infrastructure.communication.DeviceConnectionMode
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.communication.WifiBandwidthEvent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WifiIndicatorController(
    private val context: Context,
    private val wifiIndicator: WifiIndicatorLayout
) : DefaultLifecycleObserver {

    init {
        EventBus.getDefault().register(this)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        EventBus.getDefault().unregister(this)
        owner.lifecycle.removeObserver(this)
    }

    /**
     * Sticky, so registering delivers the last connection state posted before this controller
     * existed.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: DeviceConnectionStateEvent) {
        if (event.isConnected) {
            wifiIndicator.showIndicator = event.connectionMode == DeviceConnectionMode.WIFI
        } else {
            wifiIndicator.showIndicator = false
        }
    }

    @Subscribe
    fun onEvent(event: WifiBandwidthEvent) {
        // Ranges are tested in order, so a boundary value such as 150 lands in the first match,
        // BAD. For example, 1000 gives LIMITED, while anything above 1800, or a negative value,
        // falls through to FINE.
        wifiIndicator.connectionQuality = when (event.bytesPerSecond) {
            in 0F..150F -> WifiIndicatorLayout.ConnectionQuality.BAD
            in 150F..450F -> WifiIndicatorLayout.ConnectionQuality.POOR
            in 450F..1800F -> WifiIndicatorLayout.ConnectionQuality.LIMITED
            else -> WifiIndicatorLayout.ConnectionQuality.FINE
        }
    }
}
