/*
 * Wraps a PicturePacket in an event object, exposed as packet.
 */
package com.mivelia.infrastructure.communication

import com.mivelia.infrastructure.generated.transport.PicturePacket

class PicturePacketEvent(val packet: PicturePacket)
