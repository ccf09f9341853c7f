/*
 * Event posted by CameraReceptionHandler with the camera's Wi-Fi credentials acceptance result.
 */
package com.mivelia.infrastructure.camera

class WifiCredentialsAcceptanceStatusEvent(val succeeded: Boolean)
