/*
 * Serialises one packet of each of four kinds into a single byte stream. It then feeds that stream
 * to a PacketReader in chunks of several sizes. Each size must yield the same four packets, in
 * order and intact. The handler turns every packet it receives into a string, so a missing, split
 * or extra packet shows as a list mismatch.
 */
package com.mivelia.infrastructure.generated.transport

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.EnumSet

@RunWith(RobolectricTestRunner::class)
class PacketReaderTest {

    @Test
    fun packetsSplitAndJoinedAcrossReadsComeOutWhole() {
        val file = ByteArray(1000) { it.toByte() }
        // The file packet takes 500 bytes from offset 10 of the file, with sequence number 3, as
        // the expected string checks.
        val stream = JsonPacket.create("{\"id\":1}").data +
                FilePacket.create(file, 10, 500, EnumSet.of(FilePacketFlags.START_OF_FILE), 3).data +
                WifiPacket.create("é").data + PongPacket.create().data
        // A single JSON packet carries both start and end flags. The non-ASCII Wi-Fi string checks
        // that text survives being encoded and decoded.
        val expected = listOf("json {\"id\":1} [JSON_START, JSON_END]",
                "file [START_OF_FILE] 3 " + file.copyOfRange(10, 510).contentToString(), "wifi é", "pong")

        // One byte at a time, across header and payload boundaries, and everything in one read.
        for (chunk in listOf(1, 7, 31, 32, 33, 500, stream.size)) {
            val got = mutableListOf<String>()
            // A new reader for each chunk size, so no bytes left over from the previous pass can
            // mix in.
            val reader = PacketReader.create()
            // Every packet kind is overridden so that an unexpected kind appears as an extra entry
            // rather than being lost.
            reader.setPacketHandler(object : PacketHandler() {
                override fun onJsonPacket(packet: JsonPacket) { got += "json ${packet.string} ${packet.flags}" }
                override fun onFilePacket(packet: FilePacket) {
                    got += "file ${packet.flags} ${packet.sequenceNumber} " + packet.payload.copyOf(packet.payloadSize).contentToString()
                }
                override fun onWifiPacket(packet: WifiPacket) { got += "wifi ${packet.string}" }
                override fun onPongPacket(packet: PongPacket) { got += "pong" }
                override fun onPingPacket(packet: PingPacket) { got += "ping" }
                override fun onDebugPacket(packet: DebugPacket) { got += "debug" }
                override fun onFramePacket(packet: FramePacket) { got += "frame" }
                override fun onPicturePacket(packet: PicturePacket) { got += "picture" }
            })
            // The last chunk is shortened with minOf so that no read goes past the end of the
            // stream.
            for (offset in stream.indices step chunk) reader.read(stream, offset, minOf(chunk, stream.size - offset))
            assertEquals("chunks of $chunk", expected, got)
        }
    }
}
