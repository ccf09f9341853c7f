/*
 * Wraps one FaceDetectionStatus value as a distinct event object type.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FaceDetectionStatus

class FaceDetectionStatusEvent(val faceDetectionStatus: FaceDetectionStatus)
