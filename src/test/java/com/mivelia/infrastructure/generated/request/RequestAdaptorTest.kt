/*
 * Drives a RequestAdaptor by hand and checks its queue rules. Only one request is on the wire at a
 * time, and an error answer completes its request and releases the next. Answers to ids no longer
 * in flight are ignored. The idle handler fires only on changes, and suspending holds new requests
 * back until resumed. Sent JSON is captured through the transmission handler, and answers are fed
 * back with receiveJson using the ids captured.
 */
package com.mivelia.infrastructure.generated.request

import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RequestAdaptorTest {

    @Test
    fun oneRequestIsInFlightAndAnErrorAnswerFreesTheQueue() {
        val sent = mutableListOf<Int>()
        val idleStates = mutableListOf<Boolean>()
        val results = mutableListOf<String>()
        val adaptor = RequestAdaptor.create(1)
        adaptor.setTransmissionHandler(object : RequestTransmissionHandler() {
            override fun onJson(data: String) {
                // Records only the id of each request written, in send order, so later answers can
                // quote it.
                sent += Gson().fromJson(data, JsonObject::class.java)["id"].asInt
            }
        })
        adaptor.setQueueStateChangedHandler(object : RequestQueueStateHandler() {
            override fun onIdleState(isIdle: Boolean) {
                idleStates += isIdle
            }
        })
        // Each request reports its outcome as its name plus "ok" or the error code, so the results
        // list shows both order and status.
        fun remove(name: String) = SdcardRequestFactory.createFileRemoveRequest("/DCIM/100MEDIA/$name").apply {
            setCompletionHandler(object : RequestCompletionHandler() {
                override fun onSuccess() { results += "$name ok" }
                override fun onError(statusCode: Int) { results += "$name $statusCode" }
            })
        }
        fun result(id: Int) = """{"jsonrpc":"2.0","result":{},"id":$id}"""

        listOf("A", "B", "C").forEach { adaptor.send(remove(it)) }
        // Three requests are queued but only A has been written.
        assertEquals(1, sent.size)
        // Leaving idle is reported once, not once per request.
        assertEquals(listOf(false), idleStates)

        // The error code reaches A's onError, and B is written straight away.
        adaptor.receiveJson("""{"jsonrpc":"2.0","error":{"code":-32600,"message":"Invalid request"},"id":${sent[0]}}""")
        assertEquals(listOf("A -32600"), results)
        assertEquals(2, sent.size)

        // An answer to a request no longer in flight is ignored.
        adaptor.receiveJson(result(sent[0]))
        assertEquals(2, sent.size)
        // These answer B and then C, each releasing the next request until the queue is empty.
        adaptor.receiveJson(result(sent[1]))
        adaptor.receiveJson(result(sent[2]))
        assertEquals(listOf("A -32600", "B ok", "C ok"), results)
        assertTrue(adaptor.isIdle)
        // Only two changes are reported across the whole sequence: busy, then idle.
        assertEquals(listOf(false, true), idleStates)

        // Suspended, the queue holds its requests until resumed.
        adaptor.setSuspended(true)
        adaptor.send(remove("D"))
        // D stays queued while suspended, yet it already counts as work, so the adaptor is not
        // idle.
        assertEquals(3, sent.size)
        assertFalse(adaptor.isIdle)
        adaptor.setSuspended(false)
        // Resuming writes D at once.
        assertEquals(4, sent.size)
    }
}
