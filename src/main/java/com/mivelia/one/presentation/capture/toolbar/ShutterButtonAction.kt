/*
 * Image button whose drawable state carries its mode, its colour state and, while recording, a
 * recording flag, so a state-list drawable can pick the matching image. Each property setter
 * refreshes the drawable state only when its value really changes, which reruns
 * onCreateDrawableState to add the custom state attributes.
 */
package com.mivelia.one.presentation.capture.toolbar

import android.content.Context
import android.support.v7.widget.AppCompatImageButton
import android.util.AttributeSet
import com.mivelia.one.R

class ShutterButtonAction @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.imageButtonStyle) : AppCompatImageButton(context, attrs, defStyleAttr) {
    var isRecording: Boolean = false
        set(recording) {
            if (recording != isRecording) {
                field = recording
                refreshDrawableState()
            }
        }

    var mode: ShutterButton.Mode = ShutterButton.Mode.STILL
        set(mode) {
            if (mode != this.mode) {
                field = mode
                refreshDrawableState()
            }
        }

    var state: ShutterButton.State = ShutterButton.State.GRAY
        set(state) {
            if (state != field) {
                field = state
                refreshDrawableState()
            }
        }

    // Stays false while the superclass constructor asks for the drawable state
    private var isInitialized = true

    /**
     * While the guard is false, the mode and state backing fields are still unset, so only the
     * platform states are returned. Otherwise one extra slot is reserved for each added attribute:
     * 3 when recording (recording, mode, state), 2 otherwise.
     */
    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        if (!isInitialized) {
            return super.onCreateDrawableState(extraSpace)
        }
        val drawableState: IntArray
        if (isRecording) {
            drawableState = super.onCreateDrawableState(extraSpace + 3)
            mergeDrawableStates(drawableState, ATTR_IS_RECORDING)
        } else {
            drawableState = super.onCreateDrawableState(extraSpace + 2)
        }
        // Any mode other than VIDEO or TIMELAPSE falls back to the still attribute; the colour
        // below falls back to gray in the same way.
        mergeDrawableStates(drawableState, when (mode) {
            ShutterButton.Mode.VIDEO -> ATTR_MODE_VIDEO
            ShutterButton.Mode.TIMELAPSE -> ATTR_MODE_TIMELAPSE
            else -> ATTR_MODE_STILL
        })
        mergeDrawableStates(drawableState, when (this.state) {
            ShutterButton.State.BLUE -> ATTR_STATE_BLUE
            ShutterButton.State.ORANGE -> ATTR_STATE_ORANGE
            else -> ATTR_STATE_GRAY
        })
        return drawableState
    }

    companion object {

        /**
         * Each array holds a single attribute, because mergeDrawableStates copies a whole array
         * into the free slots of the state.
         */
        private val ATTR_MODE_STILL = intArrayOf(R.attr.state_mode_still)
        private val ATTR_MODE_VIDEO = intArrayOf(R.attr.state_mode_video)
        private val ATTR_MODE_TIMELAPSE = intArrayOf(R.attr.state_mode_timelapse)
        private val ATTR_IS_RECORDING = intArrayOf(R.attr.state_recording)
        private val ATTR_STATE_BLUE = intArrayOf(R.attr.state_blue)
        private val ATTR_STATE_ORANGE = intArrayOf(R.attr.state_orange)
        private val ATTR_STATE_GRAY = intArrayOf(R.attr.state_gray)
    }
}
