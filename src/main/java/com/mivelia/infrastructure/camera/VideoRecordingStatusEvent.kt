/*
 * Wraps one VideoRecordingStatus so it can travel as an event.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.VideoRecordingStatus

class VideoRecordingStatusEvent(val videoRecordingStatus: VideoRecordingStatus)
