/*
 * Shows the progress of a Wi-Fi connection run by WifiConnectionService, and leaves the screen
 * once the service reports IDLE. The connector registers its state-change event in the
 * constructor, binds in onStart and unbinds in onStop, so state updates arrive only while the
 * screen is started. Each update, whether from the bind callback or the event, goes through
 * onWifiConnectionStateChange, which rewrites the title, message, buttons and image. The SSID
 * passed to createIntent is saved as the last SSID and later shown in the message text.
 */
package com.mivelia.one.presentation.wifi

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.graphics.drawable.Animatable2Compat
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.mivelia.infrastructure.communication.DeviceConnectionState
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.infrastructure.utils.bindEvent
import com.mivelia.one.R
import com.mivelia.one.app.AppSettings
import com.mivelia.one.app.wifi.connection.WifiConnectionService
import com.mivelia.one.app.wifi.connection.wifiConnectionStateExtra
import com.mivelia.one.base.BaseActivity
import com.mivelia.one.presentation.utils.UiUtils

class WifiConnectionActivity : BaseActivity() {

    override val logTag = "WifiConnectionActivity"

    /**
     * Its service is null while unbound, so every button handler must tolerate a missing service.
     */
    private val wifiConnectionServiceConnector = ServiceConnector(WifiConnectionService::class.java)
    /**
     * Built on first use by the WIFI_START or AUTO_SSID_CONNECTION states and started at once; the
     * !! throws if the drawable cannot be created.
     */
    private val connectionAnimatedDrawable: AnimatedVectorDrawableCompat by lazy {
        AnimatedVectorDrawableCompat.create(this, R.drawable.one_wifi_animation)!!.also { animation ->
            // Restart the animation shortly after it ends so it keeps looping
            animation.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
                override fun onAnimationEnd(drawable: Drawable?) {
                    // Posted to the main looper so the restart runs on the UI thread after 200 ms,
                    // unless the screen is destroyed by then.
                    Handler(Looper.getMainLooper()).postDelayed({ if (!isDestroyed) animation.start() }, 200)
                }
            })
            animation.start()
        }
    }

    /**
     * Overridden to false for this screen.
     */
    override var isAvailableOnlyWhenConnected = false

    init {
        // Registered before any binding, so the event is in place when onStart binds; states
        // arriving without the extra are ignored.
        wifiConnectionServiceConnector.bindEvent("EVENT_WIFI_CONNECTION_STATE_CHANGE", { _, intent ->
            intent.wifiConnectionStateExtra?.let { onWifiConnectionStateChange(it) }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.wifi_connection_activity)

        findViewById<Button>(R.id.wifi_connection_cancel_button).apply {
            setOnClickListener { onCancelButton(it) }
        }
        findViewById<Button>(R.id.wifi_connection_retry_button).apply {
            setOnClickListener { onRetryButton(it) }
        }

        // Saved only when the extra is present, so a missing extra keeps the previously stored
        // SSID for the message text.
        val ssid = intent.getStringExtra(ARG_SSID)
        if (ssid != null) {
            AppSettings.setWifiLastSsid(this, ssid)
        }
    }

    override fun onStart() {
        super.onStart()

        // The callback receives the bound service, and its current state renders the screen at
        // once instead of waiting for the next change event.
        wifiConnectionServiceConnector.bind(this) {
            onWifiConnectionStateChange(it.state)
        }
    }

    override fun onStop() {
        // Unbinding before super.onStop stops state updates from reaching views of a stopped
        // screen.
        wifiConnectionServiceConnector.unbind()
        super.onStop()
    }

    /**
     * super is never called, so Back never closes the screen by itself; it only cancels when the
     * current state allows it, and otherwise does nothing.
     */
    override fun onBackPressed() {
        val service = wifiConnectionServiceConnector.service
        if (service?.state?.cancelable == true) {
            service.cancel()
        }
    }

    /**
     * Cancels without checking state.cancelable; this is acceptable because the button is shown
     * only for cancelable states.
     */
    private fun onCancelButton(view: View) {
        val service = wifiConnectionServiceConnector.service
        if (service != null) {
            service.cancel()
        }
    }

    private fun onRetryButton(view: View) {
        val service = wifiConnectionServiceConnector.service
        service?.retry()
    }

    /**
     * IDLE returns early after navigating away, so the IDLE branches in the when expressions below
     * are never reached; they exist because the expressions must cover every state.
     */
    private fun onWifiConnectionStateChange(state: WifiConnectionService.State) {
        if (state == WifiConnectionService.State.IDLE) {
            leaveConnectionActivity()
            return
        }
        // A USB device found while auto-connecting to the last SSID switches the title to the
        // cancel wording.
        val usbDeviceFound = communicationService?.findUsbDevice() != null

        findViewById<TextView>(R.id.wifi_connection_title).apply {
            visibility = View.VISIBLE
            setText(
                when (state) {
                    WifiConnectionService.State.IDLE -> R.string.wifi_connection_title_cancel
                    WifiConnectionService.State.WIFI_START -> R.string.wifi_connection_title_cancel
                    WifiConnectionService.State.AUTO_SSID_CONNECTION -> if (usbDeviceFound) R.string.wifi_connection_title_cancel else R.string.wifi_connection_title_last_ssid
                    WifiConnectionService.State.MANUAL_SSID_CONNECTION -> R.string.wifi_connection_title_new_ssid
                    WifiConnectionService.State.ENDPOINT_CONNECTION -> R.string.wifi_connection_title_connecting
                    WifiConnectionService.State.CONNECTION_ESTABLISHED -> R.string.wifi_connection_title_connecting
                    WifiConnectionService.State.RECOVERABLE_ERROR -> R.string.wifi_connection_title_retry
                    WifiConnectionService.State.UNRECOVERABLE_ERROR -> R.string.wifi_connection_title_unrecoverable_error
                }
            )
        }

        val imageView = findViewById<ImageView>(R.id.wifi_connection_image).apply {
            visibility = View.VISIBLE
        }

        // Reset to hidden on every update; only performUnplugAnimation shows it again, for
        // CONNECTION_ESTABLISHED.
        findViewById<ConstraintLayout>(R.id.wifi_connection_unplug_animated_view).apply {
            visibility = View.INVISIBLE
        }

        findViewById<TextView>(R.id.wifi_connection_message).apply {
            text = when (state) {
                WifiConnectionService.State.IDLE -> ""
                WifiConnectionService.State.WIFI_START -> getString(R.string.wifi_connection_message_cancel)
                // Both SSID states format the SSID stored in AppSettings, which is the one saved
                // in onCreate or an earlier value.
                WifiConnectionService.State.AUTO_SSID_CONNECTION -> getString(R.string.wifi_connection_message_last_ssid, AppSettings.getWifiLastSsid(this@WifiConnectionActivity))
                WifiConnectionService.State.MANUAL_SSID_CONNECTION -> getString(R.string.wifi_connection_message_new_ssid, AppSettings.getWifiLastSsid(this@WifiConnectionActivity))
                WifiConnectionService.State.ENDPOINT_CONNECTION -> getString(R.string.wifi_connection_message_connecting)
                WifiConnectionService.State.CONNECTION_ESTABLISHED -> getString(R.string.wifi_connection_message_connecting)
                WifiConnectionService.State.RECOVERABLE_ERROR -> getString(R.string.wifi_connection_message_retry)
                WifiConnectionService.State.UNRECOVERABLE_ERROR -> getString(R.string.wifi_connection_message_unrecoverable_error)
            }
        }

        // Visibility follows the state's cancelable flag, the same check onBackPressed uses.
        findViewById<Button>(R.id.wifi_connection_cancel_button).apply {
            visibility = if (state.cancelable) View.VISIBLE else View.GONE
        }
        // Retry is offered only for RECOVERABLE_ERROR; UNRECOVERABLE_ERROR leaves only the cancel
        // button, if the state allows it.
        findViewById<Button>(R.id.wifi_connection_retry_button).apply {
            visibility = if (state == WifiConnectionService.State.RECOVERABLE_ERROR) View.VISIBLE else View.GONE
        }

        // Sets the image per state; CONNECTION_ESTABLISHED instead hides the title and image that
        // were made visible above.
        when (state) {
            WifiConnectionService.State.IDLE -> Unit
            WifiConnectionService.State.WIFI_START -> {
                imageView.setImageDrawable(connectionAnimatedDrawable)
            }
            WifiConnectionService.State.AUTO_SSID_CONNECTION -> {
                imageView.setImageDrawable(connectionAnimatedDrawable)
            }
            WifiConnectionService.State.MANUAL_SSID_CONNECTION -> {
                imageView.setImageResource(R.drawable.one_wifi_no_connection)
            }
            WifiConnectionService.State.ENDPOINT_CONNECTION -> {
                imageView.setImageResource(R.drawable.one_wifi_no_connection)
            }
            WifiConnectionService.State.CONNECTION_ESTABLISHED -> {
                performUnplugAnimation()
            }
            WifiConnectionService.State.RECOVERABLE_ERROR -> {
                imageView.setImageResource(R.drawable.one_wifi_connection_error)
            }
            WifiConnectionService.State.UNRECOVERABLE_ERROR -> {
                imageView.setImageResource(R.drawable.one_wifi_connection_error)
            }
        }
    }

    /**
     * Goes to capture when the communication service reports CONNECTED; any other state, or no
     * communication service, goes to the main activity.
     */
    private fun leaveConnectionActivity() {
        if (communicationService?.state == DeviceConnectionState.CONNECTED) {
            goToCapture()
        } else {
            goToMainActivity()
        }
    }

    /**
     * Two images slide apart in opposite directions for 1.5 s: the phone image to the left and the
     * other image to the right.
     */
    private fun performUnplugAnimation() {
        // The 24 dp offset is converted to pixels, so the distance looks the same across screen
        // densities.
        val dx = UiUtils.convertDpToPixel(this, UNPLUG_PUSH_IN_DP)

        val duration = 1500L

        findViewById<TextView>(R.id.wifi_connection_title).apply {
            visibility = View.INVISIBLE
        }

        findViewById<ImageView>(R.id.wifi_connection_image).apply {
            visibility = View.INVISIBLE
        }

        findViewById<ConstraintLayout>(R.id.wifi_connection_unplug_animated_view).apply {
            visibility = View.VISIBLE
        }

        // The translation is absolute, so running this again for a repeated CONNECTION_ESTABLISHED
        // does not move the images further.
        findViewById<ImageView>(R.id.wifi_connection_unplug_phone_image)
            .animate()
            .setDuration(duration)
            .translationX(-dx)

        findViewById<ImageView>(R.id.wifi_connection_unplug_one_image).animate()
            .setDuration(duration)
            .translationX(dx)
    }

    companion object {

        private const val ARG_SSID = "ARG_SSID"

        private const val UNPLUG_PUSH_IN_DP = 24f

        @JvmStatic
        fun createIntent(context: Context, ssid: String): Intent {
            return Intent(context, WifiConnectionActivity::class.java).apply {
                putExtra(ARG_SSID, ssid)
            }
        }
    }
}
