/*
 * Wraps one CaptureStatus value as a distinct event object type.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.CaptureStatus

class CaptureStatusEvent(val captureStatus: CaptureStatus)
