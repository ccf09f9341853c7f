/*
 * Wraps one CaptureParameters value as a distinct event object type.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.CaptureParameters

class CaptureParametersEvent(val captureParameters: CaptureParameters)
