/*
 * Runs the simulator service and the communication service together under Robolectric and checks
 * that traffic sent through the communication service's endpoint reaches the simulator and comes
 * back as events on the default EventBus. The connect step binds both services and switches the
 * connection to USB over a SimulatorEndpoint. The disconnect step tears this down in reverse so
 * that no state reaches the next test. Replies arrive on other threads and on delayed posts, so
 * each test sends raw JSON and then polls with waitFor until the collected JSON strings or file
 * packets match. Only then does it assert on them.
 */
package com.mivelia.camera.simulator

import android.content.ComponentName
import android.content.Intent
import android.os.Looper.getMainLooper
import com.mivelia.infrastructure.communication.CommunicationService
import com.mivelia.infrastructure.communication.DeviceConnectionMode
import com.mivelia.infrastructure.communication.DeviceConnectionStateEvent
import com.mivelia.infrastructure.communication.FilePacketEvent
import com.mivelia.infrastructure.communication.JsonPacketEvent
import com.mivelia.infrastructure.generated.transport.FilePacket
import com.mivelia.infrastructure.generated.transport.FilePacketFlags.END_OF_FILE
import com.mivelia.infrastructure.generated.transport.FilePacketFlags.START_OF_FILE
import com.mivelia.infrastructure.utils.ServiceConnector
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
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
import java.util.EnumSet

@RunWith(RobolectricTestRunner::class)
class SimulatorConnectionTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so every test gets freshly created services here.
     */
    private val simulator = Robolectric.buildService(SimulatorService::class.java).create()
    private val communication = Robolectric.buildService(CommunicationService::class.java).create()
    private val connector = ServiceConnector(CommunicationService::class.java)
    /**
     * Filled by the subscribers below in arrival order; the tests read them only after waitFor has
     * seen the expected count.
     */
    private val jsons = mutableListOf<String>()
    private val files = mutableListOf<FilePacket>()

    @Subscribe
    fun onEvent(event: JsonPacketEvent) {
        jsons += event.packet.string
    }

    @Subscribe
    fun onEvent(event: FilePacketEvent) {
        files += event.packet
    }

    @Before
    fun connect() {
        // Registered before binding so that no reply to the first request can be posted before
        // this subscriber exists.
        EventBus.getDefault().register(this)
        for (service in listOf(simulator.get(), communication.get())) {
            // Robolectric creates no binder on bind, so each service's own onBind result is
            // registered for its intent. The following bind then hands it to the connector.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, service.javaClass),
                    ComponentName(app, service.javaClass), service.onBind(null))
        }
        connector.bind(app)
        // Running the main looper delivers onServiceConnected, which makes connector.service
        // non-null for the next line.
        shadowOf(getMainLooper()).idle()
        // As MainActivity does when the simulator is chosen.
        connector.service!!.setMode(DeviceConnectionMode.USB, SimulatorEndpoint())
        shadowOf(getMainLooper()).idle()
        // The sticky state event is set by the mode switch; if it reported not connected, every
        // test would fail here rather than time out.
        assertTrue(EventBus.getDefault().getStickyEvent(DeviceConnectionStateEvent::class.java).isConnected)
    }

    @After
    fun disconnect() {
        // The endpoint is closed through the service before the services are destroyed.
        connector.service!!.setMode(DeviceConnectionMode.NONE)
        connector.unbind()
        simulator.destroy()
        communication.destroy()
        EventBus.getDefault().unregister(this)
        // Clears the sticky connection state so the next test's connect check sees only its own
        // event.
        EventBus.getDefault().removeAllStickyEvents()
    }

    @Test
    fun jsonRpcRequestGetsTheSimulatorsReply() {
        send("""{"jsonrpc":"2.0","id":7,"method":"dxo_camera_status_get"}""")
        waitFor { jsons.isNotEmpty() }
        // The reply must echo the request's id 7; the simulator answers this method with an empty
        // result.
        assertEquals("""{"jsonrpc":"2.0","result":{},"id":7}""", jsons[0])
    }

    @Test
    fun filesArriveInPackets() {
        val medias = simulator.get().simulatorMedias
        // This is two times 0xFFE0 plus 100 bytes, and the test expects it to arrive as exactly
        // three packets.
        val big = ByteArray(2 * 0xFFE0 + 100) { it.toByte() }
        val small = ByteArray(1000) { (it * 3).toByte() }
        medias.files["100\\BIG.JPG"] = medias.SimulatorMediaFile().apply { content = big; date = Date() }
        medias.files["100\\SMALL.JPG"] = medias.SimulatorMediaFile().apply { content = small; date = Date() }

        // The path carries a DCIM prefix that the media keys lack. With offset 0 and fetch_size 0
        // the whole file is expected back.
        send("""{"jsonrpc":"2.0","id":1,"method":"dxo_fs_get","params":{"param":"DCIM\\100\\BIG.JPG","offset":0,"fetch_size":0}}""")
        waitFor { files.size == 3 }
        // The first packet is flagged start, the middle one has no flags, and the last is flagged
        // end.
        assertEquals(listOf(EnumSet.of(START_OF_FILE), EnumSet.noneOf(START_OF_FILE.javaClass), EnumSet.of(END_OF_FILE)),
                files.map { it.flags })
        // Payload buffers can be longer than payloadSize, so each is cut to its size before the
        // pieces are joined in arrival order.
        assertArrayEquals(big, files.map { it.payload.copyOf(it.payloadSize) }.reduce(ByteArray::plus))

        // Emptied so that the count for the next file starts from zero.
        files.clear()
        send("""{"jsonrpc":"2.0","id":2,"method":"dxo_fs_get","params":{"param":"DCIM\\100\\SMALL.JPG","offset":0,"fetch_size":0}}""")
        waitFor { files.size == 1 }
        // A file that fits one packet carries both flags on that single packet.
        assertEquals(EnumSet.of(START_OF_FILE, END_OF_FILE), files[0].flags)
        assertArrayEquals(small, files[0].payload.copyOf(files[0].payloadSize))
    }

    private fun send(json: String) = connector.service!!.endpoint.sendJsonMessage(json)

    /** The endpoints' threads post to the main looper, and the simulator answers on a delay. */
    private fun waitFor(condition: () -> Boolean) {
        // The deadline is ten seconds of wall-clock time. Each round advances the looper's clock
        // by 10 ms so delayed posts fall due, then sleeps 5 ms so other threads can run.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }
}
