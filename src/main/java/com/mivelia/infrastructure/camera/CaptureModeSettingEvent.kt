/*
 * Carries one CaptureMode value inside its own event type.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.CaptureMode

class CaptureModeSettingEvent(private val captureMode: CaptureMode)
