package com.mivelia.infrastructure.camera

/**
 * Both sizes are private, so subscribers cannot read them. Only the event's arrival matters.
 */
class GetFileStartedEvent(private val fileSize: Long, private val remainingSize: Long)
