/*
 * Wraps a FramePacket in an event object, exposed as packet.
 */
package com.mivelia.infrastructure.communication

import com.mivelia.infrastructure.generated.transport.FramePacket

class FramePacketEvent(val packet: FramePacket)
