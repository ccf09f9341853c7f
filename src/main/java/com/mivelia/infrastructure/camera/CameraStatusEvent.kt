/*
 * Wraps one CameraStatus value as a distinct event object type.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.CameraStatus

class CameraStatusEvent(val status: CameraStatus)
