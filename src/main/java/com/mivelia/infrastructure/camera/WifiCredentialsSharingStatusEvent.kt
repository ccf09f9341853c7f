/*
 * Event posted by CameraReceptionHandler with the camera's Wi-Fi credentials sharing result.
 */
package com.mivelia.infrastructure.camera

class WifiCredentialsSharingStatusEvent(private val succeeded: Boolean)
