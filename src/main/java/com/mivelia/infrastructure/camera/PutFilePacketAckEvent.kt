/*
 * Has no fields, so only its type signals a packet acknowledgement.
 */
package com.mivelia.infrastructure.camera

class PutFilePacketAckEvent
