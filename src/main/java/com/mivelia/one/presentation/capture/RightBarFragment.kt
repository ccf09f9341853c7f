/*
 * Shows the capture screen's right-hand button bar and keeps it in step with two sticky bus
 * events: the state event enables or disables all five buttons together, and the camera settings
 * event sets the capture mode icon and shows or hides the drive mode and photo format buttons.
 * Those two buttons show only when a setting is off its default. Tapping one sends the default
 * back to the camera service. A view tag marks a button this code made visible, so that a later
 * return to the default fades it out once, through a delayed runnable and an animation listener.
 */
package com.mivelia.one.presentation.capture

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import com.mivelia.infrastructure.camera.CameraSettingsEvent
import com.mivelia.infrastructure.generated.request.CaptureMode
import com.mivelia.infrastructure.generated.request.PhotoFormat
import com.mivelia.infrastructure.generated.request.RequestCompletionHandler
import com.mivelia.infrastructure.generated.request.StillDriveMode
import com.mivelia.one.R
import com.mivelia.one.app.StateService
import com.mivelia.one.base.BaseFragment
import com.mivelia.one.presentation.capture.settings.CaptureSettingsActivity
import org.greenrobot.eventbus.Subscribe

class RightBarFragment : BaseFragment() {
    override val logTag: String = "RightBarFragment"

    private val handler = Handler()
    /**
     * Created in onViewCreated and only then usable; onStop passes them to removeCallbacks, so the
     * view must have been created first.
     */
    private lateinit var animationDriveModeRunnable: AnimationButtonRunnable
    private lateinit var animationPhotoFormatRunnable: AnimationButtonRunnable

    companion object {
        /**
         * Maps a capture mode to its icon. Each video mode reuses the icon of its still
         * counterpart, and any mode not listed throws, which breaks the settings event handler.
         */
        private fun getCaptureModeResource(mode: CaptureMode) =
            when (mode) {
                CaptureMode.AUTO, CaptureMode.VIDEO_AUTO -> R.drawable.ic_capture_mode_auto
                CaptureMode.MANUAL, CaptureMode.VIDEO_MANUAL -> R.drawable.ic_capture_mode_m
                CaptureMode.PROGRAM -> R.drawable.ic_capture_mode_p
                CaptureMode.APERTURE -> R.drawable.ic_capture_mode_a
                CaptureMode.SPEED -> R.drawable.ic_capture_mode_s
                CaptureMode.NIGHT -> R.drawable.ic_capture_mode_night
                CaptureMode.LANDSCAPE -> R.drawable.ic_capture_mode_landscape
                CaptureMode.PORTRAIT -> R.drawable.ic_capture_mode_portrait
                CaptureMode.SPORT -> R.drawable.ic_capture_mode_sport
                CaptureMode.SLOW_MOTION -> R.drawable.ic_capture_mode_slowmotion
                else -> throw IllegalArgumentException("Invalid capture mode $mode")
            }
    }

    // The support Fragment has no requireView(): the view must exist when this is called.
    private fun requireView() = view!!

    /**
     * Every button gets the same flag, so the whole bar is either usable or not.
     */
    private fun setEnabled(enabled: Boolean) {
        requireView().findViewById<ImageButton>(R.id.right_bar_settings_button).isEnabled = enabled
        requireView().findViewById<ImageButton>(R.id.right_bar_drive_mode_button).isEnabled = enabled
        requireView().findViewById<ImageButton>(R.id.right_bar_photo_format_button).isEnabled = enabled
        requireView().findViewById<ImageButton>(R.id.right_bar_idle_button).isEnabled = enabled
        requireView().findViewById<ImageButton>(R.id.right_bar_capture_mode_button).isEnabled = enabled
    }

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_capture_right_bar, container, false)

    /**
     * Only the fixed buttons get listeners here; the drive mode and photo format listeners are set
     * in the settings handler each time those buttons are shown.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(R.id.right_bar_settings_button).setOnClickListener(::onCaptureSettingsButton)
        requireView().findViewById<ImageButton>(R.id.right_bar_idle_button).setOnClickListener(::onIdleButton)
        requireView().findViewById<ImageButton>(R.id.right_bar_capture_mode_button).setOnClickListener(::onCaptureModeButton)

        // Each runnable is bound to one button for the fragment's life, so posting it again reuses
        // the same instance.
        animationDriveModeRunnable = AnimationButtonRunnable(requireView().findViewById(R.id.right_bar_drive_mode_button))
        animationPhotoFormatRunnable = AnimationButtonRunnable(requireView().findViewById(R.id.right_bar_photo_format_button))
    }

    /**
     * Drops any pending fade, then hides both buttons and clears their tags. A later default
     * setting then finds no tag and starts no fade on a button that is already hidden.
     */
    override fun onStop() {
        handler.removeCallbacks(animationDriveModeRunnable)
        handler.removeCallbacks(animationPhotoFormatRunnable)
        requireView().findViewById<ImageButton>(R.id.right_bar_drive_mode_button).apply {
            visibility = View.INVISIBLE
            tag = null
        }
        requireView().findViewById<ImageButton>(R.id.right_bar_photo_format_button).apply {
            visibility = View.INVISIBLE
            tag = null
        }
        super.onStop()
    }

    /**
     * Sticky, so the last posted state is delivered as soon as the fragment subscribes and the
     * buttons start with the right enabled flag.
     */
    @Suppress("unused")
    @Subscribe(sticky = true)
    fun onEvent(event: StateService.StatesEvent) = setEnabled(CaptureActivity.isIdle(event.states))

    /**
     * Also sticky. The view is read through requireView, so this must only run while the
     * fragment's view exists.
     */
    @Subscribe(sticky = true)
    fun onEvent(event: CameraSettingsEvent) {
        requireView().findViewById<ImageButton>(R.id.right_bar_capture_mode_button).apply {
            setImageResource(getCaptureModeResource(event.settings.captureMode))
        }
        requireView().findViewById<ImageButton>(R.id.right_bar_drive_mode_button).apply {
            // Video mode hides the drive button at once, with no fade, and clears its tag.
            if (event.settings.isVideoMode)
                ImageButton.INVISIBLE.also {
                    visibility = it
                    tag = null
                }
            else
                when (event.settings.stillDriveMode) {
                    // Timelapse shows the drive button, and tapping it asks for single drive mode.
                    StillDriveMode.TIMELAPSE -> {
                        setImageResource(R.drawable.ic_drive_timelapse)
                        setOnClickListener(::onDriveModeButton)
                        ImageButton.VISIBLE.also {
                            visibility = it
                            tag = "TAG_VISIBLE"
                        }
                    }
                    else -> when (event.settings.selfTimer) {
                        // A 2 s or 10 s self timer shows its icon, and tapping it asks for a zero
                        // timer.
                        2 -> {
                            setImageResource(R.drawable.ic_drive_timer_2s)
                            setOnClickListener(::onTimerButton)
                            ImageButton.VISIBLE.also {
                                visibility = it
                                tag = "TAG_VISIBLE"
                            }
                        }
                        10 -> {
                            setImageResource(R.drawable.ic_drive_timer_10s)
                            setOnClickListener(::onTimerButton)
                            ImageButton.VISIBLE.also {
                                visibility = it
                                tag = "TAG_VISIBLE"
                            }
                        }
                        // Timer back to 0: if the button was shown by this code, it switches to
                        // the single icon, its tag clears and a fade starts 500 ms later. For
                        // example, 10 then 0 shows the 10 s icon, then the single icon, then the
                        // button fades and ends invisible. If the button was already hidden,
                        // nothing happens. A timer value other than 0, 2 or 10 leaves the button
                        // as it was.
                        0 ->
                            // a button that was shown fades out after a short delay
                            if (tag == "TAG_VISIBLE") {
                                setImageResource(R.drawable.ic_drive_single)
                                tag = null
                                handler.postDelayed(animationDriveModeRunnable, 500)
                            }
                    }
                }
        }
        requireView().findViewById<ImageButton>(R.id.right_bar_photo_format_button).apply {
            // The format button is used only for stills that are not timelapse; otherwise it is
            // hidden at once and its tag cleared.
            if (!event.settings.isVideoMode && event.settings.stillDriveMode != StillDriveMode.TIMELAPSE)
                when (event.settings.photoFormat) {
                    PhotoFormat.JPG -> {
                        setImageResource(R.drawable.ic_format_jpg)
                        setOnClickListener(::onPhotoFormatButton)
                        ImageButton.VISIBLE.also {
                            visibility = it
                            tag = "TAG_VISIBLE"
                        }
                    }
                    // RAW is handled like a zero timer: a shown button swaps to the raw icon and
                    // fades after 500 ms, and a hidden one stays hidden. Tapping the JPG or super
                    // raw icon asks for RAW.
                    PhotoFormat.RAW ->
                        if (tag == "TAG_VISIBLE") {
                            setImageResource(R.drawable.ic_format_raw)
                            tag = null
                            handler.postDelayed(animationPhotoFormatRunnable, 500)
                        }
                    PhotoFormat.SUPER_RAW -> {
                        setImageResource(R.drawable.ic_format_super_raw)
                        setOnClickListener(::onPhotoFormatButton)
                        ImageButton.VISIBLE.also {
                            visibility = it
                            tag = "TAG_VISIBLE"
                        }
                    }
                    else -> {}
                }
            else
                ImageButton.INVISIBLE.also {
                    visibility = it
                    tag = null
                }
        }
    }

    /**
     * Does nothing if the camera service is null, as do the other service-backed handlers.
     */
    private fun onDriveModeButton(view: View) {
        cameraService?.setDriveMode(StillDriveMode.SINGLE)
    }

    private fun onTimerButton(view: View) {
        cameraService?.setSelfTimer(0)
    }

    private fun onPhotoFormatButton(view: View) {
        cameraService?.setPhotoFormat(PhotoFormat.RAW)
    }

    private fun onCaptureSettingsButton(view: View) =
        startActivity(Intent(view.context, CaptureSettingsActivity::class.java))

    /**
     * The suspended state follows the result of the idle request: true on success, false on any
     * error code.
     */
    private fun onIdleButton(view: View) {
        cameraService?.requestIdle(object : RequestCompletionHandler() {
            override fun onSuccess() {
                stateService?.setSuspendedState(true)
            }

            override fun onError(errorCode: Int) {
                stateService?.setSuspendedState(false)
            }
        })
    }

    private fun onCaptureModeButton(view: View) =
        startActivity(Intent(view.context, CaptureModeActivity::class.java))

    /**
     * Loads a fresh fade-out animation on each run and attaches a listener for its end. The
     * trailing let {} makes run return Unit, as Runnable requires.
     */
    private class AnimationButtonRunnable(private val view: View) : Runnable {
        override fun run() =
            AnimationUtils.loadAnimation(view.context, R.anim.button_fade_out).apply {
                setAnimationListener(AnimationListener(view))
            }.also(view::startAnimation).let {}
    }

    private class AnimationListener(private val view: View) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}

        /**
         * A view animation does not change the view's visibility by itself, so the button is
         * hidden here once the fade ends; without this it would reappear.
         */
        override fun onAnimationEnd(animation: Animation?) {
            view.visibility = View.INVISIBLE
        }
    }
}
