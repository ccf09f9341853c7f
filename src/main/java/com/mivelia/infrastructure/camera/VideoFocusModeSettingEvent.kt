/*
 * Event posted by CameraSettingReceptionHandler after storing a reported video focus mode.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FocusMode

class VideoFocusModeSettingEvent(private val videoFocusMode: FocusMode)
