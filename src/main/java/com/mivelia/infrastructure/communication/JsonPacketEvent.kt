/*
 * Wraps a JsonPacket in an event object, exposed as packet.
 */
package com.mivelia.infrastructure.communication

import com.mivelia.infrastructure.generated.transport.JsonPacket

class JsonPacketEvent(val packet: JsonPacket)
