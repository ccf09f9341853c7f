/*
 * Base activity that binds the app's services around the activity lifecycle and redirects to the
 * main or capture screen on connection and state events. The communication service stays bound
 * from onCreate to onDestroy. The other five connectors, and the EventBus subscription, live
 * between onStart and onStop and are released in reverse order. Every service accessor forwards to
 * a single BaseContextImpl. The camera mode a subclass declares is applied both on resume and when
 * the camera service connects, because either may happen first.
 */
package com.mivelia.one.base

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.ViewGroup
import com.mivelia.infrastructure.camera.CameraMediaService
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.camera.CameraSettings
import com.mivelia.infrastructure.communication.CommunicationService
import com.mivelia.infrastructure.communication.DeviceConnectionMode
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.communication.DeviceDisconnectionReason
import com.mivelia.infrastructure.generated.request.CameraMode
import com.mivelia.infrastructure.generated.request.CaptureStatus
import com.mivelia.infrastructure.stream.QuickviewService
import com.mivelia.infrastructure.stream.ViewfinderService
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.AppSettings
import com.mivelia.one.app.NotificationService
import com.mivelia.one.app.StateService
import com.mivelia.one.app.device.DeviceMediaService
import com.mivelia.one.app.utils.Elements
import com.mivelia.one.app.wifi.indicator.WifiIndicatorController
import com.mivelia.one.app.wifi.indicator.WifiIndicatorLayout
import com.mivelia.one.presentation.capture.CaptureActivity
import com.mivelia.one.presentation.main.MainActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

abstract class BaseActivity : AppCompatActivity(), BaseContext {

    /**
     * Holds the connectors and the service references behind them; every BaseContext property
     * below reads from here.
     */
    private val baseContextDelegate = BaseContextImpl()

    // region Abstract/open properties

    protected open val cameraMode: CameraMode? = null

    /**
     * When true, a disconnection event sends the user back to MainActivity. Subclasses usable
     * offline override this to false.
     */
    protected open val isAvailableOnlyWhenConnected: Boolean = true

    /**
     * When true, a connection event sends the user to CaptureActivity. If both flags are false,
     * connection changes never cause navigation.
     */
    protected open val isAvailableOnlyWhenDisconnected: Boolean = false

    protected abstract val logTag: String

    // endregion

    // region Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(logTag).d("Creating %s", logTag)
        // Bound in onCreate rather than onStart so the link stays up while the activity is
        // stopped; the matching unbind is in onDestroy.
        communicationServiceConnector.bind(this, onConnected = this::onCommunicationServiceConnected)
    }

    override fun onDestroy() {
        communicationServiceConnector.unbind(this::onCommunicationServiceDisconnected)
        Timber.tag(logTag).d("Destroyed %s", logTag)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        Timber.tag(logTag).d("Starting %s", logTag)
        // Registering here delivers the last sticky DeviceConnectionStateEvent at once, so a start
        // can trigger navigation before any service has bound.
        EventBus.getDefault().register(this)
        stateServiceConnector.bind(this, onConnected = this::onStateServiceConnected)
        notificationServiceConnector.bind(this, onConnected = this::onNotificationServiceConnected)
        cameraServiceConnector.bind(this, onConnected = this::onCameraServiceConnected)
        cameraMediaServiceConnector.bind(this, onConnected = this::onCameraMediaServiceConnected)
        deviceMediaServiceConnector.bind(this, onConnected = this::onDeviceMediaServiceConnected)
    }

    override fun onStop() {
        // Unbinds in the reverse of the onStart bind order, each with its own disconnect hook.
        deviceMediaServiceConnector.unbind(this::onDeviceMediaServiceDisconnected)
        cameraMediaServiceConnector.unbind(this::onCameraMediaServiceDisconnected)
        cameraServiceConnector.unbind(this::onCameraServiceDisconnected)
        notificationServiceConnector.unbind(this::onNotificationServiceDisconnected)
        stateServiceConnector.unbind(this::onStateServiceDisconnected)
        // Events posted while stopped are not received; the sticky connection event is replayed on
        // the next register.
        EventBus.getDefault().unregister(this)
        Timber.tag(logTag).d("Stopped %s", logTag)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        Timber.tag(logTag).d("Resuming %s", logTag)
        // On the first resume the camera service is usually still null, so this call is skipped.
        // onCameraServiceConnected applies the mode when the binding finishes.
        cameraMode?.let {
            cameraService?.setCameraMode(it)
        }
    }

    override fun onPause() {
        Timber.tag(logTag).d("Paused %s", logTag)
        super.onPause()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Only the first child of the content frame is checked. A WifiIndicatorLayout there gets a
        // controller that follows the activity lifecycle as an observer.
        val contentView = findViewById<ViewGroup>(android.R.id.content)
        if (contentView != null && contentView.childCount > 0) {
            contentView.getChildAt(0)?.let { content ->
                if (content is WifiIndicatorLayout) {
                    val controller = WifiIndicatorController(this, content)
                    lifecycle.addObserver(controller)
                }
            }
        }
    }

    /**
     * Sticky, so the latest connection state reaches every activity as soon as it registers, not
     * only on later changes.
     */
    @Subscribe(sticky = true)
    fun onBaseEvent(event: DeviceConnectionStateEvent) {
        // Skips the event so an activity that is already closing does not launch another screen.
        if (isFinishing) {
            return
        }

        // Records whether the last successful connection used Wi-Fi; disconnections leave the
        // setting unchanged.
        if (event.isConnected) {
            AppSettings.setWifiLastConnection(
                this,
                event.connectionMode == DeviceConnectionMode.WIFI
            )
        }

        // Example: with the default flags, a WIFI_SSID_CHANGED disconnection calls
        // goToMainActivity(true). A disconnection for any reason other than the two Wi-Fi ones
        // passes false.
        if (!event.isConnected && isAvailableOnlyWhenConnected) {
            goToMainActivity(
                showSsidChangedScreen = event.disconnectionReason == DeviceDisconnectionReason.WIFI_CONNECTION_LOST ||
                    event.disconnectionReason == DeviceDisconnectionReason.WIFI_SSID_CHANGED
            )
        } else if (event.isConnected && isAvailableOnlyWhenDisconnected) {
            goToCapture()
        }
    }

    @Subscribe
    fun onBaseEvent(event: StateService.StateAddedEvent) {
        if (isFinishing) {
            return
        }

        // Redirects on S1_PRESSED only from activities other than CaptureActivity, and not while
        // FIRMWARE_COPYING is in the current state set.
        if (event.state == StateService.State.S1_PRESSED &&
            this !is CaptureActivity &&
            !states.contains(StateService.State.FIRMWARE_COPYING)
        ) {
            goToCapture()
        }
    }

    // endregion

    // region Public properties

    override val stateService: StateService?
        get() = baseContextDelegate.stateService

    override val cameraService: CameraService?
        get() = baseContextDelegate.cameraService

    override val cameraSettings: CameraSettings
        get() = baseContextDelegate.cameraSettings

    override val captureStatus: CaptureStatus
        get() = baseContextDelegate.captureStatus

    override val communicationServiceConnector: ServiceConnector<CommunicationService>
        get() = baseContextDelegate.communicationServiceConnector

    override val communicationService: CommunicationService?
        get() = baseContextDelegate.communicationService

    override val stateServiceConnector: ServiceConnector<StateService>
        get() = baseContextDelegate.stateServiceConnector

    override val notificationServiceConnector: ServiceConnector<NotificationService>
        get() = baseContextDelegate.notificationServiceConnector

    override val cameraServiceConnector: ServiceConnector<CameraService>
        get() = baseContextDelegate.cameraServiceConnector

    override val cameraMediaServiceConnector: ServiceConnector<CameraMediaService>
        get() = baseContextDelegate.cameraMediaServiceConnector

    open val viewfinderServiceConnector: ServiceConnector<ViewfinderService>
        get() = baseContextDelegate.viewfinderServiceConnector

    override val quickviewServiceConnector: ServiceConnector<QuickviewService>
        get() = baseContextDelegate.quickviewServiceConnector

    override val deviceMediaServiceConnector: ServiceConnector<DeviceMediaService>
        get() = baseContextDelegate.deviceMediaServiceConnector

    override val states: Elements<StateService.State>
        get() = baseContextDelegate.states

    // endregion

    // region Protected methods

    protected fun goToMainActivity(showSsidChangedScreen: Boolean = false) {
        Timber.tag(logTag).i("-> goToMainActivity")
        Intent(this, MainActivity::class.java).let {
            // CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity becomes
            // its only activity and Back cannot return here.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            // Carries the SSID-changed choice to MainActivity under this key.
            it.putExtra("EXTRA_SHOW_SSID_CHANGED_SCREEN", showSsidChangedScreen)
            startActivity(it)
        }
    }

    protected fun goToCapture() {
        Timber.tag(logTag).i("-> goToCapture")
        Intent(this, CaptureActivity::class.java).let {
            // Same task clearing as goToMainActivity, so repeated redirects do not stack capture
            // screens.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(it)
        }
    }

    // endregion

    // region Protected methods for services

    @Suppress("UNUSED_PARAMETER")
    protected open fun onCommunicationServiceConnected(communicationService: CommunicationService) {
        // The connect and disconnect hooks here only log; subclasses override them to use a
        // service once it is bound.
        Timber.tag(logTag).v("Communication service connected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onCommunicationServiceDisconnected(communicationService: CommunicationService) {
        Timber.tag(logTag).v("Communication service disconnected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onStateServiceConnected(stateService: StateService) {
        Timber.tag(logTag).v("State service connected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onStateServiceDisconnected(stateService: StateService) {
        Timber.tag(logTag).v("State service disconnected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onNotificationServiceConnected(notificationService: NotificationService) {
        Timber.tag(logTag).v("Notification service connected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onNotificationServiceDisconnected(notificationService: NotificationService) {
        Timber.tag(logTag).v("Notification service disconnected")
    }

    protected open fun onCameraServiceConnected(cameraService: CameraService) {
        // The default is the only hook that acts: it applies cameraMode, covering the case where
        // binding completes after onResume.
        Timber.tag(logTag).v("Camera service connected")
        cameraMode?.let {
            cameraService.setCameraMode(it)
        }
    }

    /**
     * Called from onStop; the service reference should not be relied on after this point.
     */
    protected open fun onCameraServiceDisconnected(@Suppress("UNUSED_PARAMETER") cameraService: CameraService) {
        Timber.tag(logTag).v("Camera service disconnected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onDeviceMediaServiceConnected(deviceMediaService: DeviceMediaService) {
        Timber.tag(logTag).v("Device media service connected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onDeviceMediaServiceDisconnected(deviceMediaService: DeviceMediaService) {
        Timber.tag(logTag).v("Device media service disconnected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onCameraMediaServiceConnected(cameraMediaService: CameraMediaService) {
        // viewfinderServiceConnector and quickviewServiceConnector have no hooks here, because
        // this class never binds them itself.
        Timber.tag(logTag).v("Camera media service connected")
    }

    @Suppress("UNUSED_PARAMETER")
    protected open fun onCameraMediaServiceDisconnected(cameraMediaService: CameraMediaService) {
        // Second to run in onStop's unbind sequence, after the device media service.
        Timber.tag(logTag).v("Camera media service disconnected")
    }

    // endregion
}
