/*
 * Wraps one FocusStatus value, the same payload type as FocusStatusEvent.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FocusStatus

class FocusEvent(val focusStatus: FocusStatus)
