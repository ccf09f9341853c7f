/*
 * Wraps two ShutterButtonAction children, a main and a switch action, into one shutter control and
 * passes their clicks to a Listener by view id. Changing video mode or the still drive mode reruns
 * updateModes, which decides which child shows VIDEO and which shows the still or timelapse mode.
 * The colour state is written to both children, but recording is written only to the main child,
 * where it also disables the switch child. A spinner image can be shown over the control and only
 * rotates when system animations are on.
 */
package com.mivelia.one.presentation.capture.toolbar

import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import com.mivelia.infrastructure.generated.request.StillDriveMode
import com.mivelia.one.R

class ShutterButton : FrameLayout, View.OnClickListener {

    var listener: Listener? = null
    /**
     * Read only by updateModes; it starts false, so a new button shows the still mode on the main
     * child.
     */
    private var isVideoMode: Boolean = false
    private val spinnerAnimation: Animation

    var stillDriveMode: StillDriveMode = StillDriveMode.SINGLE
        set(stillDriveMode) {
            field = stillDriveMode
            updateModes()
        }

    /**
     * Both getters read the main child alone; setState keeps both children equal, but recording is
     * set only on the main child.
     */
    val state: State
        get() = findViewById<ShutterButtonAction>(R.id.shutter_button_main_action).state

    val isRecording: Boolean
        get() = findViewById<ShutterButtonAction>(R.id.shutter_button_main_action).isRecording

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_shutter_button, this)
        spinnerAnimation = AnimationUtils.loadAnimation(context, R.anim.spinner_rotation)
        findViewById<ShutterButtonAction>(R.id.shutter_button_main_action).setOnClickListener(this)
        findViewById<ShutterButtonAction>(R.id.shutter_button_switch_action).setOnClickListener(this)
        // Applies the defaults (not video, SINGLE) once, so both children have a mode from the
        // start; the property initializers have already run by this point.
        updateModes()
    }

    fun setVideoMode(isVideoMode: Boolean) {
        this.isVideoMode = isVideoMode
        updateModes()
    }

    fun setState(state: State) {
        findViewById<ShutterButtonAction>(R.id.shutter_button_main_action).state = state
        findViewById<ShutterButtonAction>(R.id.shutter_button_switch_action).state = state
    }

    fun setSpinnerVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.shutter_button_yellow_spinner).visibility = visibility
        if (visibility == View.VISIBLE) {
            // A scale of 0 means system animations are off, so the spinner is shown without
            // rotating; 1 is used when the setting is missing.
            if (Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0.0f) {
                findViewById<ImageView>(R.id.shutter_button_yellow_spinner).startAnimation(spinnerAnimation)
            }
        } else {
            findViewById<ImageView>(R.id.shutter_button_yellow_spinner).animation = null
        }
    }

    fun getSpinnerVisibility(): Int {
        return findViewById<ImageView>(R.id.shutter_button_yellow_spinner).visibility
    }

    fun setRecording(recording: Boolean) {
        findViewById<ShutterButtonAction>(R.id.shutter_button_main_action).isRecording = recording
        // The switch action stays disabled while recording, and also while the whole button is
        // disabled.
        findViewById<ShutterButtonAction>(R.id.shutter_button_switch_action).isEnabled = isEnabled && !recording
    }

    override fun setEnabled(enabled: Boolean) {
        findViewById<ShutterButtonAction>(R.id.shutter_button_main_action).isEnabled = enabled
        // Uses the main child's recording flag, so re-enabling the button during a recording still
        // keeps the switch action off.
        findViewById<ShutterButtonAction>(R.id.shutter_button_switch_action).isEnabled = enabled && !isRecording
        super.setEnabled(enabled)
    }

    /**
     * With no listener set, a click is dropped; a click from any view other than the two children
     * throws.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.shutter_button_main_action -> listener?.onMainActionClick()
            R.id.shutter_button_switch_action -> listener?.onSwitchActionClick()
            else -> throw IllegalArgumentException("Unknown view id " + view.id)
        }
    }

    private fun updateModes() {
        var main: ShutterButtonAction = findViewById(R.id.shutter_button_main_action)
        var switch: ShutterButtonAction = findViewById(R.id.shutter_button_switch_action)

        // Outside video mode the switch action offers video and the main action the still mode
        if (!isVideoMode) {
            val tmp: ShutterButtonAction = main
            main = switch
            switch = tmp
        }

        // Example: not in video mode with TIMELAPSE, the swap above applies, so the switch child
        // shows VIDEO and the main child TIMELAPSE; in video mode the main child shows VIDEO and
        // the switch child TIMELAPSE.
        val mode: Mode = when (stillDriveMode) {
            StillDriveMode.SINGLE -> Mode.STILL
            StillDriveMode.TIMELAPSE -> Mode.TIMELAPSE
        }
        switch.mode = mode
        main.mode = Mode.VIDEO
    }

    interface Listener {
        fun onMainActionClick()

        fun onSwitchActionClick()
    }

    enum class Mode {
        STILL,
        VIDEO,
        TIMELAPSE
    }

    enum class State {
        GRAY,
        BLUE,
        ORANGE
    }
}
