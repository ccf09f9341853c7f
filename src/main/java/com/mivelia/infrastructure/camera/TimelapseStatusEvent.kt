/*
 * Wraps one TimelapseStatus so it can travel as an event.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.TimelapseStatus

class TimelapseStatusEvent(val timelapseStatus: TimelapseStatus)
