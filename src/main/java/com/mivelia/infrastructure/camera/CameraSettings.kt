/*
 * Keeps the current camera settings in one mutable object. Each property has a module-internal
 * setter that posts a sticky CameraSettingsEvent to the default EventBus. A setter posts when the
 * new value differs from the stored one, or when the bus holds no sticky CameraSettingsEvent yet,
 * so the first write after startup is always announced even if it equals the default. The event
 * wraps this same instance rather than a copy, so subscribers read whatever values are current
 * when they look. Derived properties and companion helpers classify the capture mode and the focus
 * mode of the active capture kind.
 */
package com.mivelia.infrastructure.camera

import com.mivelia.infrastructure.generated.request.Aperture
import com.mivelia.infrastructure.generated.request.CaptureMode
import com.mivelia.infrastructure.generated.request.ExposureTime
import com.mivelia.infrastructure.generated.request.FlashMode
import com.mivelia.infrastructure.generated.request.FocusMode
import com.mivelia.infrastructure.generated.request.Iso
import com.mivelia.infrastructure.generated.request.LightingIntensity
import com.mivelia.infrastructure.generated.request.Metering
import com.mivelia.infrastructure.generated.request.PhotoFormat
import com.mivelia.infrastructure.generated.request.PhotoQuality
import com.mivelia.infrastructure.generated.request.StillDriveMode
import com.mivelia.infrastructure.generated.request.TimelapseBulbRampingMode
import com.mivelia.infrastructure.generated.request.TimelapseExportMode
import com.mivelia.infrastructure.generated.request.VideoQuality
import com.mivelia.infrastructure.generated.request.WhiteBalanceMode

import org.greenrobot.eventbus.EventBus

class CameraSettings {

    /**
     * Every property below uses this same setter, so a change to the pattern has to be copied to
     * each one to keep broadcasting consistent.
     */
    var aperture = Aperture.F_1_8
        internal set(value) {
            // The change test must run before the assignment, because afterwards value and field
            // are equal and nothing would be posted; for example, writing F_1_8 over the default
            // F_1_8 posts only when no sticky event exists.
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                // Posting after the assignment means the event's settings already show the new
                // value.
                broadcastEvent()
            }
        }

    var artist = ""
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    /**
     * captureMode drives isVideoMode, isManualFocus and isHyperfocalActive, so changing it can
     * change those results although only this one event is posted.
     */
    var captureMode = CaptureMode.AUTO
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var copyright = ""
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    /**
     * Compared with plain Int equality, so writing the same offset twice posts once, apart from
     * the case where no sticky event exists.
     */
    var evBias: Int = 0
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var exposureTime = ExposureTime.EXP_1_100
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var flashMode = FlashMode.AUTO
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var hostname = ""
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var iso = Iso.ISO_100
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var jpgCompression = PhotoQuality.NORMAL
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var lightingIntensity = LightingIntensity.SLIGHT
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var maxExposure = ExposureTime.AUTO
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var maxIso = Iso.AUTO
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var metering = Metering.MULTI
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var pShift: Int = 0
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var photoFormat = PhotoFormat.RAW
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var selfTimer: Int = 0
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var stillDriveMode = StillDriveMode.SINGLE
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    /**
     * stillFocusMode and videoFocusMode are kept apart, and the derived focus checks read only the
     * one that matches isVideoMode.
     */
    var stillFocusMode = FocusMode.SINGLE
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var timelapseBulbRampingMode = TimelapseBulbRampingMode.AUTO
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    /**
     * The timelapse numbers start at 10, 600, 4 and 30, and the setter checks no range, so any
     * Int, including zero or a negative value, is stored and broadcast.
     */
    var timelapseDelay = 10
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var timelapseDuration = 600
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var timelapseExportMode = TimelapseExportMode.VIDEO
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var timelapseInterval = 4
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var timelapseRawEnabled = false
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var timelapseVideoFramerate = 30
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    /**
     * Typed as Int, so VideoQuality.STANDARD is an Int constant rather than an enum entry like the
     * other defaults.
     */
    var videoBitrate: Int = VideoQuality.STANDARD
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var videoFocusMode = FocusMode.CONTINUOUS
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    var whiteBalanceMode = WhiteBalanceMode.AUTO
        internal set(value) {
            val hasChanged = (value != field || forceEventBroadcast())
            field = value
            if (hasChanged) {
                broadcastEvent()
            }
        }

    /**
     *
     * @return whether the current capture mode is a video capture mode
     */
    val isVideoMode: Boolean
        get() = isVideoMode(captureMode)

    /**
     * @return whether the current focus mode is a manual focus mode (ie manual or hyperfocal)
     */
    val isManualFocus: Boolean
        get() {
                // Picks the focus mode of the active capture kind: with captureMode VIDEO_AUTO and
                // videoFocusMode MANUAL this is true even while stillFocusMode is SINGLE.
                return isManualFocus(if (isVideoMode) videoFocusMode else stillFocusMode)
            }

    /**
     * Uses the same still-or-video choice but matches only HYPERFOCAL, so whenever this is true,
     * isManualFocus is true too.
     */
    val isHyperfocalActive: Boolean
        get() = (if (isVideoMode) videoFocusMode else stillFocusMode) == FocusMode.HYPERFOCAL

    /**
     * A sticky post replaces any earlier sticky event of the same class, so the bus keeps only the
     * latest one, and subscribers that register later still receive it.
     */
    private fun broadcastEvent() {
        EventBus.getDefault().postSticky(CameraSettingsEvent(this))
    }

    /**
     * True when the default bus holds no sticky CameraSettingsEvent, such as before the first post
     * or after another part removes it, which makes the next setter call post even without a
     * change.
     */
    private fun forceEventBroadcast() = EventBus.getDefault().getStickyEvent(CameraSettingsEvent::class.java) == null

    companion object {

        /**
         * Only VIDEO_AUTO, SLOW_MOTION and VIDEO_MANUAL count as video; AUTO and PROGRAM, for
         * example, return false.
         */
        fun isVideoMode(captureMode: CaptureMode): Boolean {
            return (captureMode == CaptureMode.VIDEO_AUTO)
                    || (captureMode == CaptureMode.SLOW_MOTION)
                    || (captureMode == CaptureMode.VIDEO_MANUAL)
        }

        /**
         * VIDEO_MANUAL counts as both advanced and video, while AUTO and VIDEO_AUTO return false
         * here.
         */
        fun isAdvancedMode(captureMode: CaptureMode): Boolean {
            return (captureMode == CaptureMode.PROGRAM)
                    || (captureMode == CaptureMode.APERTURE)
                    || (captureMode == CaptureMode.SPEED)
                    || (captureMode == CaptureMode.MANUAL)
                    || (captureMode == CaptureMode.VIDEO_MANUAL)
        }

        /**
         * MANUAL and HYPERFOCAL are the manual modes; SINGLE, CONTINUOUS and any other entry fall
         * to the else branch and return false.
         */
        fun isManualFocus(focusMode: FocusMode): Boolean {
            return when (focusMode) {
                FocusMode.MANUAL,
                FocusMode.HYPERFOCAL -> true
                else -> false
            }
        }
    }
}
