/*
 * Wraps an RtpFrame in an event object, exposed as frame.
 */
package com.mivelia.infrastructure.communication

import com.mivelia.infrastructure.generated.transport.RtpFrame

class RtpFrameEvent(val frame: RtpFrame)
