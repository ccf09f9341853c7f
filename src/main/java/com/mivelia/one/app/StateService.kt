/*
 * Tracks which camera, media, firmware and Wi-Fi states are currently active and publishes them on
 * the default EventBus. Input arrives on two paths that write into one Elements.Set: sticky
 * EventBus subscriptions for queue, camera, capture and recording status, and a local broadcast
 * receiver for firmware copy and flash actions and Wi-Fi connection changes. The set's hooks post
 * StateAddedEvent and StateRemovedEvent for single changes and keep a sticky StatesEvent holding
 * the full list. The service starts or stops itself as the set becomes non-empty or empty. A
 * device disconnect or destruction clears every state.
 */
package com.mivelia.one.app

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import com.mivelia.infrastructure.camera.CameraInfosEvent
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.camera.CameraStatusEvent
import com.mivelia.infrastructure.camera.CaptureStatusEvent
import com.mivelia.infrastructure.camera.IdleModeExitedEvent
import com.mivelia.infrastructure.camera.TimelapseRecordingStatusEvent
import com.mivelia.infrastructure.camera.VideoRecordingStatusEvent
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.generated.request.CaptureState
import com.mivelia.infrastructure.medias.MediaService
import com.mivelia.infrastructure.utils.ServiceConnector
import com.mivelia.one.app.utils.Elements
import com.mivelia.one.app.wifi.connection.WifiConnectionService
import com.mivelia.one.app.wifi.connection.wifiConnectionStateExtra
import app.logging.AppLog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class StateService : Service() {
    class StatesEvent internal constructor(val states: Elements<State>)

    class StateAddedEvent internal constructor(val state: State)

    class StateRemovedEvent internal constructor(val state: State)

    /**
     * States currently active, tracked by this service.
     */
    enum class State {
        /**
         * [CameraService] command queue is busy.
         */
        COMMAND_QUEUE_BUSY,
        /**
         * Camera firmware is being copied.
         */
        FIRMWARE_COPYING,
        /**
         * Camera firmware is being flashed.
         */
        FIRMWARE_FLASHING,
        /**
         * [MediaService] media requests queue is busy.
         */
        MEDIA_REQUEST_QUEUE_BUSY,
        /**
         * SD card is not inserted.
         */
        NO_SD_CARD,
        /**
         * S1 button is currently being pressed.
         */
        S1_PRESSED,
        /**
         * SD card is corrupted.
         */
        SD_CARD_ERROR,
        /**
         * Suspended state, cleared when idle mode is exited.
         */
        SUSPENDED,
        /**
         * One photo is being taken.
         */
        PHOTO_CAPTURE,
        /**
         * Timelapse is being recorded.
         */
        TIMELAPSE_RECORDING,
        /**
         * Video is being recorded.
         */
        VIDEO_RECORDING,
        /**
         * Wi-Fi connection is not idle.
         */
        WIFI_CONNECTION
    }

    /**
     * Returned from onBind; getService gives bound clients this instance, for example to call
     * setSuspendedState or read states.
     */
    private val binder: IBinder = object : Binder(), ServiceConnector.Binder<StateService> {
        override fun getService() = this@StateService
    }
    private val activeStates = object : Elements.Set<State>("StateService") {
        override fun onAdd(element: State) {
            EventBus.getDefault().post(StateAddedEvent(element))
        }

        override fun onRemove(element: State) {
            EventBus.getDefault().post(StateRemovedEvent(element))
        }

        override fun onClear() {
            // Cancel sticky list event
            EventBus.getDefault().removeStickyEvent(StatesEvent::class.java)
        }

        // The sticky StatesEvent lets a screen that subscribes later read the current states
        // immediately, instead of waiting for the next change.
        override fun onListChanged() {
            EventBus.getDefault().postSticky(StatesEvent(states))
        }

        // Starting itself keeps the service alive while any state is active, independent of bound
        // clients; stopSelf lets it end once the set is empty and it is unbound.
        override fun onEmptyChanged() {
            if (isEmpty()) {
                stopSelf()
            } else {
                startService(Intent(this@StateService, StateService::class.java))
            }
        }
    }
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // FIRMWARE_FLASHING is added on flash start and removed here only on flash failure;
            // the clears on disconnect and in onDestroy also drop it. FIRMWARE_COPYING is removed
            // on either completion or failure.
            when (intent.action) {
                "EVENT_FIRMWARE_FLASH_START" ->
                    activeStates += State.FIRMWARE_FLASHING
                "EVENT_FIRMWARE_FLASH_FAIL" -> activeStates -= State.FIRMWARE_FLASHING
                "EVENT_FIRMWARE_COPY_START" ->
                    activeStates += State.FIRMWARE_COPYING

                "EVENT_FIRMWARE_COPY_COMPLETE", "EVENT_FIRMWARE_COPY_FAIL" ->
                    activeStates -= State.FIRMWARE_COPYING

                "EVENT_WIFI_CONNECTION_STATE_CHANGE" -> {
                    // Any Wi-Fi connection state other than IDLE counts as active: IDLE passes
                    // false for WIFI_CONNECTION, and every other state passes true.
                    val isDisconnected = WifiConnectionService.State.IDLE == intent.wifiConnectionStateExtra
                    activeStates.set(arrayOf(State.WIFI_CONNECTION), !isDisconnected)
                }
            }
        }
    }

    val states: Elements<State>
        get() = activeStates.elements

    /**
     * SUSPENDED is set through this method; it is also removed when an IdleModeExitedEvent
     * arrives, or when the whole set is cleared.
     */
    fun setSuspendedState(state: Boolean) {
        activeStates.set(arrayOf(State.SUSPENDED), state)
    }

    override fun onCreate() {
        AppLog.log("Creating %s", "StateService")

        super.onCreate()
        // Registering immediately delivers the latest sticky event of each sticky-subscribed type,
        // so the set reflects the current queue, camera and recording status as soon as the
        // service is created.
        EventBus.getDefault().register(this)

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter().apply {
            addAction("EVENT_FIRMWARE_COPY_START")
            addAction("EVENT_FIRMWARE_COPY_COMPLETE")
            addAction("EVENT_FIRMWARE_COPY_FAIL")
            addAction("EVENT_FIRMWARE_FLASH_START")
            addAction("EVENT_FIRMWARE_FLASH_FAIL")
            addAction("EVENT_WIFI_CONNECTION_STATE_CHANGE")
        })
    }

    override fun onDestroy() {
        AppLog.log("Destroying %s", "StateService")

        // Both inputs are detached before the clear, so a broadcast or event arriving during
        // teardown cannot add states back after the sticky StatesEvent is removed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        EventBus.getDefault().unregister(this)

        activeStates.clear()
        super.onDestroy()
    }

    override fun onBind(intent: Intent) = binder

    @Subscribe
    fun onEvent(event: DeviceConnectionStateEvent) {
        // Only a disconnect clears; a connected event leaves the set untouched, and later status
        // events rebuild it.
        if (!event.isConnected) {
            activeStates.clear()
        }
    }

    @Subscribe(sticky = true)
    fun onEvent(event: CameraService.CommandQueueStateEvent) {
        activeStates.set(arrayOf(State.COMMAND_QUEUE_BUSY), event.isBusy)
    }

    @Subscribe(sticky = true)
    fun onEvent(event: MediaService.RequestQueueStateEvent) {
        activeStates.set(arrayOf(State.MEDIA_REQUEST_QUEUE_BUSY), event.isBusy)
    }

    @Subscribe(sticky = true)
    fun onEvent(event: CameraStatusEvent) {
        // Each flag is set on its own. For example, a status with no SD card inserted, no
        // corruption and S1 released passes true for NO_SD_CARD and false for SD_CARD_ERROR and
        // S1_PRESSED.
        activeStates.set(arrayOf(State.NO_SD_CARD), !event.status.isSdCardInserted)
        activeStates.set(arrayOf(State.SD_CARD_ERROR), event.status.isSdCardCorrupted)
        activeStates.set(arrayOf(State.S1_PRESSED), event.status.isS1Pressed)
    }

    @Subscribe(sticky = true)
    fun onEvent(event: CaptureStatusEvent) {
        // Any capture state other than CaptureState.IDLE counts as a photo capture in progress.
        activeStates.set(arrayOf(State.PHOTO_CAPTURE), event.captureStatus.state != CaptureState.IDLE)
    }

    @Subscribe(sticky = true)
    fun onEvent(event: TimelapseRecordingStatusEvent) {
        activeStates.set(arrayOf(State.TIMELAPSE_RECORDING), event.timelapseRecordingStatus.isRecording)
    }

    @Subscribe(sticky = true)
    fun onEvent(event: VideoRecordingStatusEvent) {
        activeStates.set(arrayOf(State.VIDEO_RECORDING), event.videoRecordingStatus.isRecording)
    }

    @Subscribe
    fun onEvent(event: IdleModeExitedEvent) {
        activeStates -= State.SUSPENDED
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe(sticky = true)
    fun onEvent(event: CameraInfosEvent) =
        Unit
}
