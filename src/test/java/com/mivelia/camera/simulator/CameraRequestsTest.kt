/*
 * Robolectric tests in which CameraService sends real requests over CommunicationService to the
 * simulator service and checks the settings, status, events and error codes that come back. Before
 * each test, every service is registered so that bindService returns its binder. The communication
 * link is then set to USB with a SimulatorEndpoint, and the camera service is created, bound and
 * waited on until its command queue is idle. Requests go out one at a time through await, which
 * pumps the main looper through waitFor until the completion handler answers. Teardown clears the
 * process-wide EventBus and MediaManager state so that one test does not see another's events or
 * media.
 */
package com.mivelia.camera.simulator

import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper.getMainLooper
import com.mivelia.infrastructure.camera.CameraInfosEvent
import com.mivelia.infrastructure.camera.CameraMediaService
import com.mivelia.infrastructure.camera.CameraService
import com.mivelia.infrastructure.camera.CameraSettingsEvent
import com.mivelia.infrastructure.camera.CaptureStatusEvent
import com.mivelia.infrastructure.communication.CommunicationService
import com.mivelia.infrastructure.communication.DeviceConnectionMode
import com.mivelia.infrastructure.generated.request.CaptureMode
import com.mivelia.infrastructure.generated.request.CaptureState
import com.mivelia.infrastructure.generated.request.CaptureStatus
import com.mivelia.infrastructure.generated.request.ExposureTime
import com.mivelia.infrastructure.generated.request.FlashMode
import com.mivelia.infrastructure.generated.request.FocusMode
import com.mivelia.infrastructure.generated.request.Iso
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler
import com.mivelia.infrastructure.generated.request.StillDriveMode
import com.mivelia.infrastructure.medias.Media
import com.mivelia.infrastructure.medias.MediaManager
import com.mivelia.infrastructure.utils.ServiceConnector
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

/** CameraService drives the simulator through CommunicationService, as the app joins them. */
@RunWith(RobolectricTestRunner::class)
class CameraRequestsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The simulator and communication services are created here at once. The camera and media
     * controllers are only built here: the camera one is created in connect and the media one
     * inside the scan test.
     */
    private val simulator = Robolectric.buildService(SimulatorService::class.java).create()
    private val communication = Robolectric.buildService(CommunicationService::class.java).create()
    private val cameraController = Robolectric.buildService(CameraService::class.java)
    private val mediaController = Robolectric.buildService(CameraMediaService::class.java)
    private val communicationConnector = ServiceConnector(CommunicationService::class.java)
    private val cameraConnector = ServiceConnector(CameraService::class.java)
    /**
     * Reading this throws while the camera connector is not connected, so tests use it only
     * between connect and disconnect.
     */
    private val camera get() = cameraConnector.service!!
    private val captureStatuses = mutableListOf<CaptureStatus>()

    @Subscribe
    fun onEvent(event: CaptureStatusEvent) {
        // Statuses are collected in the order they are posted, and the photo test checks them as a
        // sequence of states.
        captureStatuses += event.captureStatus
    }

    @Before
    fun connect() {
        EventBus.getDefault().register(this)
        for (service in listOf<Service>(simulator.get(), communication.get(), cameraController.get(), mediaController.get())) {
            val intent = Intent(app, service.javaClass)
            // The intent built here matches the one ServiceConnector.bind makes when given none,
            // Intent(context, serviceClass), so each bind in this test gets the binder from that
            // service's onBind.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    ComponentName(app, service.javaClass), service.onBind(intent))
        }
        communicationConnector.bind(app)
        // Robolectric delivers onServiceConnected through the main looper; without this idle the
        // connector's service would still be null on the next line.
        shadowOf(getMainLooper()).idle()
        // As MainActivity does when the simulator is chosen.
        communicationConnector.service!!.setMode(DeviceConnectionMode.USB, SimulatorEndpoint())
        // The camera service is created only after the link is in USB mode with the simulator
        // endpoint.
        cameraController.create()
        cameraConnector.bind(app)
        // Before the sticky event is first posted, the lookup gives null, and null == false is
        // false, so the loop keeps waiting instead of passing early.
        waitFor { EventBus.getDefault().getStickyEvent(CameraService.CommandQueueStateEvent::class.java)?.isBusy == false }
    }

    @After
    fun disconnect() {
        communicationConnector.service!!.setMode(DeviceConnectionMode.NONE)
        cameraConnector.unbind()
        communicationConnector.unbind()
        cameraController.destroy()
        simulator.destroy()
        communication.destroy()
        EventBus.getDefault().unregister(this)
        // Sticky events and the camera medias live in process-wide state that outlives this test
        // instance, so they are cleared for the next test.
        EventBus.getDefault().removeAllStickyEvents()
        MediaManager.clearCameraMedias()
    }

    @Test
    fun startUpRequestsFillTheSettingsAndStatus() {
        val settings = camera.cameraSettings
        assertEquals("camera-000.example", settings.hostname)
        assertEquals(Iso.AUTO, settings.iso)
        assertEquals(FlashMode.OFF, settings.flashMode)
        assertEquals(settings, EventBus.getDefault().getStickyEvent(CameraSettingsEvent::class.java).settings)
        assertEquals(100, camera.cameraStatus.batteryLevel)
        assertEquals(8388608, camera.cameraStatus.sdCardRemainingSizeKb)
        assertTrue(camera.cameraStatus.isSdCardInserted)
        assertEquals("C-SIMULATOR", EventBus.getDefault().getStickyEvent(CameraInfosEvent::class.java).infos.uniqueId)
    }

    @Test
    fun setValuesComeBackAppliedAndAValueWithoutCameraStringFails() {
        // Each await returns only after its request has ended, so the second set is sent only once
        // the first is done.
        await { camera.setIso(Iso.ISO_400, it) }
        await { camera.setExposureTime(ExposureTime.EXP_1_250, it) }
        assertEquals(Iso.ISO_400, camera.cameraSettings.iso)
        assertEquals(ExposureTime.EXP_1_250, camera.cameraSettings.exposureTime)
        assertEquals("iso400", simulator.get().simulatorSettings.getSetting("iso"))

        // The camera has no still-focus value for video focus.
        assertEquals(-32600, await { camera.setVideoFocusMode(FocusMode.SINGLE, it) })
        // The failed set leaves the stored video focus at its previous value.
        assertEquals(FocusMode.CONTINUOUS, camera.cameraSettings.videoFocusMode)
    }

    @Test
    fun softShutterTakesAPhoto() {
        assertEquals(0, await { camera.pressSoftShutter(it) })
        assertEquals(listOf(CaptureState.EXPOSURE, CaptureState.PROCESSING, CaptureState.IDLE), captureStatuses.map { it.state })
        // The simulator's exposure time, 1/100 s.
        assertEquals(10, captureStatuses[0].exposureTime)
    }

    @Test
    fun softShutterStartsAndStopsAVideo() {
        await { camera.setCaptureMode(CaptureMode.VIDEO_AUTO, it) }
        await { camera.pressSoftShutter(it) }
        assertTrue(camera.videoRecordingStatus.isRecording)
        await { camera.pressSoftShutter(it) }
        assertEquals(false, camera.videoRecordingStatus.isRecording)
    }

    @Test
    fun softShutterStartsAndStopsATimelapse() {
        await { camera.setDriveMode(StillDriveMode.TIMELAPSE, it) }
        await { camera.pressSoftShutter(it) }
        assertTrue(camera.timelapseRecordingStatus.isRecording)
        await { camera.pressSoftShutter(it) }
        assertEquals(false, camera.timelapseRecordingStatus.isRecording)
    }

    @Test
    fun scanListsTheSdCardAndAMissingFileCannotBeRemoved() {
        val medias = simulator.get().simulatorMedias
        // The file key uses a backslash path. The expected media key below carries this entry's
        // folder number 101 and file number 42.
        medias.files["101MEDIA\\DXO_0042.JPG"] = medias.SimulatorMediaFile().apply { content = ByteArray(1); date = Date(0) }
        // The media service is created only after the file is in place, and it is destroyed again
        // in this test because disconnect does not touch it.
        mediaController.create()
        mediaController.get().scan()
        waitFor { MediaManager.getKeys().isNotEmpty() }
        assertEquals(listOf(Media.Key(Media.MediaType.IMAGE, 101, 42)), MediaManager.getKeys().toList())
        mediaController.destroy()

        // DXO_0043 was never added, so the removal fails with the same code as the unsupported
        // focus value.
        assertEquals(-32600, await { camera.removeFile("/DCIM/101MEDIA/DXO_0043.JPG", it) })
    }

    /** Sends a request and waits for its end: 0 on success, else the error code. */
    private fun await(send: (RequestCompletionHandler) -> Unit): Int {
        // The code stays null until the handler answers. The handler runs while waitFor pumps the
        // looper, so the code is set before the loop ends.
        var code: Int? = null
        send(object : RequestCompletionHandler() {
            override fun onSuccess() { code = 0 }
            override fun onError(statusCode: Int) { code = statusCode }
        })
        waitFor { code != null }
        return code!!
    }

    /** The endpoints' threads post to the main looper, and the simulator answers on a delay. */
    private fun waitFor(condition: () -> Boolean) {
        // The wait allows about ten seconds of wall time; past that, the assert fails with the
        // message "timed out".
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            // idleFor moves the looper's clock ahead 10 ms and runs whatever has become due, which
            // reaches the simulator's delayed answers. The sleep leaves real time for the
            // endpoints' threads to post.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
