package com.mivelia.infrastructure.camera

/**
 * Both values are private, so subscribers cannot read them. Only the event's arrival matters.
 */
class GetFileStartedEvent(private val estimatedDuration: Long, private val fileSize: Long)
