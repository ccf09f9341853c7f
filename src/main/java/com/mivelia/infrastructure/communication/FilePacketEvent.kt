/*
 * Wraps a FilePacket in an event object, exposed as packet.
 */
package com.mivelia.infrastructure.communication

import com.mivelia.infrastructure.generated.transport.FilePacket

class FilePacketEvent(val packet: FilePacket)
