package com.mivelia.infrastructure.camera

/**
 * Event carrying the current digital zoom factor.
 */
class DigitalZoomEvent(val zoomFactor: Float)
