/*
 * Wraps one TimelapseRecordingStatus so it can travel as an event.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.TimelapseRecordingStatus

class TimelapseRecordingStatusEvent(val timelapseRecordingStatus: TimelapseRecordingStatus)
