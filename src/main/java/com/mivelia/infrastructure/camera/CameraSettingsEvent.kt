package com.mivelia.infrastructure.camera

/**
 * Event posted when a camera setting changes
 */
class CameraSettingsEvent(val settings: CameraSettings)
