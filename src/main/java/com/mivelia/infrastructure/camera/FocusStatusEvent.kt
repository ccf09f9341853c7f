/*
 * Wraps one FocusStatus value, set apart from FocusEvent only by type.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.FocusStatus

class FocusStatusEvent(val focusStatus: FocusStatus)
