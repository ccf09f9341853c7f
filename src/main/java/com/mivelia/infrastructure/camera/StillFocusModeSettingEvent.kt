/*
 * Event posted by CameraSettingReceptionHandler after storing a reported still focus mode.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FocusMode

class StillFocusModeSettingEvent(private val stillFocusMode: FocusMode)
