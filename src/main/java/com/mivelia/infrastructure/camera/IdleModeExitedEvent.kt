package com.mivelia.infrastructure.camera

/**
 * Event sent when the camera exits idle mode.
 */
class IdleModeExitedEvent
