/*
 * Shows and edits timelapse settings. The top-level helpers convert between a second count and a
 * [days, hours, minutes, seconds] array, and the fragment uses them in both directions. Switches
 * and the export radio group push changes straight to cameraService. The duration, delay and
 * interval rows open TimelapseTimePickerDialogFragment with this fragment as its target, and the
 * choice comes back through onActivityResult under the row's request code. Sticky EventBus events
 * for camera settings, recording status and timelapse status drive the redraw methods, which
 * rebuild labels, visibility and warning icons; popups explain each warning icon and the storage
 * figure.
 */
package com.mivelia.one.presentation.capture.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.Html
import android.text.TextUtils
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import com.mivelia.infrastructure.camera.CameraSettings
import com.mivelia.infrastructure.camera.CameraSettingsEvent
import com.mivelia.infrastructure.camera.TimelapseRecordingStatusEvent
import com.mivelia.infrastructure.camera.TimelapseStatusEvent
import com.mivelia.infrastructure.generated.request.TimelapseBulbRampingMode
import com.mivelia.infrastructure.generated.request.TimelapseExportMode
import com.mivelia.infrastructure.generated.request.TimelapseRecordingStatus
import com.mivelia.infrastructure.generated.request.TimelapseStatus
import com.mivelia.one.R
import com.mivelia.one.base.BaseFragment
import org.greenrobot.eventbus.Subscribe
import java.util.ArrayList

/**
 * Seconds per unit (60, 3,600 and 86,400), used to split and rebuild second counts.
 */
const val SECOND_IN_MINUTE = 60
const val SECOND_IN_HOUR = SECOND_IN_MINUTE * 60
const val SECOND_IN_DAY = SECOND_IN_HOUR * 24

/**
 * Indexes into the four-slot time arrays, largest unit first.
 */
const val DAY_POS = 0
const val HOUR_POS = 1
const val MINUTE_POS = 2
const val SECOND_POS = 3

/**
 * Splits a second count by integer division and remainder, so hours stay below 24 and minutes and
 * seconds below 60. For example, 90061 gives [1, 1, 1, 1] and 3725 gives [0, 1, 2, 5].
 */
fun parseTimeValueIntoTimeArray(timeValue: Int): IntArray {
    val days = timeValue / SECOND_IN_DAY
    val hours = (timeValue % SECOND_IN_DAY) / SECOND_IN_HOUR
    val minutes = (timeValue % SECOND_IN_HOUR) / SECOND_IN_MINUTE
    val seconds = timeValue % SECOND_IN_MINUTE
    return intArrayOf(days, hours, minutes, seconds)
}

/**
 * Reverses parseTimeValueIntoTimeArray for arrays coming back from the picker dialog. A hidden day
 * or second slot arrives as -1 and counts as 0, while hours and minutes are used as given. The -1
 * slots are overwritten in the caller's array. For example, [-1, 1, 2, 5] gives 5 + 2·60 + 1·3600
 * = 3725.
 */
fun parseTimeArrayIntoTimeValue(timeInArray: IntArray): Int {
    if (timeInArray[SECOND_POS] == -1) {
        timeInArray[SECOND_POS] = 0
    }
    if (timeInArray[DAY_POS] == -1) {
        timeInArray[DAY_POS] = 0
    }
    return timeInArray[SECOND_POS] + timeInArray[MINUTE_POS] * SECOND_IN_MINUTE + timeInArray[HOUR_POS] * SECOND_IN_HOUR + timeInArray[DAY_POS] * SECOND_IN_DAY
}

/**
 * Reads cameraService, cameraSettings, timelapseStatus and timelapseRecordingStatus, none of which
 * this class declares. cameraService is nullable, and every call on it is skipped while it is
 * null.
 */
class TimelapseDetailFragment : BaseFragment() {
    override val logTag = "TimelapseDetailFragment"

    override fun onInflateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_timelapse_details, container, false)

    /**
     * Wires every control once the view exists, and each listener writes through cameraService.
     * The screen's values are filled by the event handlers below, not here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        view!!.findViewById<RadioGroup>(R.id.timelapse_video_export_group)
                .setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        // Only these two ids map to export modes; any other checked id is ignored.
                        R.id.timelapse_video_export_jpeg -> cameraService?.setTimelapseExportMode(TimelapseExportMode.JPG)
                        R.id.timelapse_video_export_video_only -> cameraService?.setTimelapseExportMode(TimelapseExportMode.VIDEO)
                    }
                }

        view!!.findViewById<Switch>(R.id.timelapse_save_raw_switch)
                .setOnCheckedChangeListener { _, isChecked -> cameraService?.setTimelapseRawEnabled(isChecked) }

        // Switch on maps to AUTO bulb ramping, and off maps to NONE.
        view!!.findViewById<Switch>(R.id.timelapse_auto_ramping_switch)
                .setOnCheckedChangeListener { _, isChecked ->
                    cameraService?.let {
                        if (isChecked)
                            it.setTimelapseBulbRampingMode(TimelapseBulbRampingMode.AUTO)
                        else
                            it.setTimelapseBulbRampingMode(TimelapseBulbRampingMode.NONE)
                    }
                }

        // Timelapse duration
        view!!.findViewById<TextView>(R.id.timelapse_duration_button).setOnClickListener {
            val title = getString(R.string.timelapse_settings_duration_title)
            // The third argument is both the request code and the picker layout: 0 is duration
            // (seconds hidden), 1 is delay and 2 is interval (days hidden for both).
            // onActivityResult matches on the same numbers.
            prepareDialog(title, cameraSettings.timelapseDuration, 0)
                    .show(fragmentManager, Tags.TIMELAPSE_DURATION_DIALOG_TAG)
        }

        // Timelapse delay
        view!!.findViewById<TextView>(R.id.timelapse_delay_button).setOnClickListener {
            val title = getString(R.string.timelapse_settings_delay_title)
            prepareDialog(title, cameraSettings.timelapseDelay, 1)
                    .show(fragmentManager, Tags.TIMELAPSE_DELAY_DIALOG_TAG)
        }

        // Timelapse interval
        view!!.findViewById<TextView>(R.id.timelapse_interval_button).setOnClickListener {
            val title = getString(R.string.timelapse_settings_interval_title)
            prepareDialog(title, cameraSettings.timelapseInterval, 2)
                    .show(fragmentManager, Tags.TIMELAPSE_INTERVAL_DIALOG_TAG)
        }

        // Timelapse FPS picker
        view!!.findViewById<TextView>(R.id.timelapse_fps_button).setOnClickListener {
            // Each choice shows the video length the expected photo count would give at that frame
            // rate, via showCapabilities. The order 15, 25, 30 must match getFramerateCheckedItem
            // and getFramerateFromItem.
            val items = arrayOf(
                    "15 ${resources.getString(R.string.fps)} (${showCapabilities(
                            timelapseRecordingStatus, 15)})",
                    "25 ${resources.getString(R.string.fps)} (${showCapabilities(
                            timelapseRecordingStatus, 25)})",
                    "30 ${resources.getString(R.string.fps)} (${showCapabilities(
                            timelapseRecordingStatus, 30)})")

            AlertDialog.Builder(context!!, R.style.DxoAlertDialogTheme)
                    .setTitle(R.string.timelapse_fps_title)
                    .setSingleChoiceItems(items, getFramerateCheckedItem(), { dialog, which ->
                        cameraService?.run { setTimelapseVideoFramerate(getFramerateFromItem(which)) }
                        // Picking an item applies it at once and closes the dialog, so there is no
                        // OK button, only cancel.
                        dialog.dismiss()
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .show()
        }

        // The ramping help icon opens a fixed explanation popup.
        view!!.findViewById<ImageView>(R.id.timelapse_auto_ramping_help).setOnClickListener {
            showPopUp(R.drawable.ic_settings_auto_ramp,
                    resources.getText(R.string.settings_timelapse_bulb_ramping_title).toString(),
                    resources.getText(R.string.settings_timelapse_bulb_ramping_desc).toString())
        }

        view!!.findViewById<TextView>(R.id.timelapse_feedback_sd_card).setOnClickListener {
            cameraService?.let {
                // Without the storage warning, the popup shows the storage percentage used after
                // the timelapse. With the warning, it compares the timelapse's needed size with
                // the card's remaining space.
                if (!timelapseStatus.notEnoughStorageWarning) {
                    showPopUp(R.drawable.ic_settings_bottom_memory,
                            String.format(resources.getText(R.string.settings_timelapse_memory_title).toString(),
                                    it.timelapseStatus.usedStoragePercentageAfterTimelapse),
                            String.format(resources.getText(R.string.settings_timelapse_memory_desc).toString(),
                                    it.timelapseStatus.usedStoragePercentageAfterTimelapse))
                } else {
                    // formatShortFileSize takes bytes. Shifting left by 20 multiplies the
                    // timelapse size by 1,048,576, and shifting by 10 multiplies the remaining
                    // size by 1,024; for example, 2 becomes 2,097,152 and 2,048 bytes
                    // respectively.
                    showPopUp(R.drawable.ic_settings_bottom_error_write,
                            resources.getText(R.string.settings_timelapse_memory_error_title).toString(),
                            String.format(resources.getText(R.string.settings_timelapse_memory_error_desc).toString(),
                                    Formatter.formatShortFileSize(context,
                                            it.timelapseStatus.timelapseStorageSize.toLong() shl 20),
                                    Formatter.formatShortFileSize(context,
                                            it.cameraStatus.sdCardRemainingSizeKb.toLong() shl 10)))
                }
            }
        }

        // The interval and writing warning icons each open a fixed popup; their visibility is set
        // in updateWarnings.
        view!!.findViewById<ImageView>(R.id.timelapse_warning_interval).setOnClickListener {
            showPopUp(R.drawable.ic_settings_warning,
                    resources.getText(R.string.settings_timelapse_interval_warning_title).toString(),
                    resources.getText(R.string.settings_timelapse_interval_warning_desc).toString())
        }

        view!!.findViewById<ImageView>(R.id.timelapse_warning_writing).setOnClickListener {
            showPopUp(R.drawable.ic_settings_bottom_warning_write,
                    resources.getText(R.string.settings_timelapse_writing_warning_title).toString(),
                    resources.getText(R.string.settings_timelapse_writing_warning_desc).toString())
        }

        view!!.findViewById<ImageView>(R.id.timelapse_warning_battery).setOnClickListener {
            // No popup opens while the service, its status or the remaining battery time is null.
            // The time is both the formatted number and the count that picks the minutes plural.
            cameraService?.timelapseStatus?.remainingBatteryTime?.let {
                showPopUp(R.drawable.ic_settings_bottom_battery,
                        resources.getText(R.string.settings_timelapse_battery_title).toString(),
                        String.format(resources.getText(R.string.settings_timelapse_battery_desc).toString(),
                                it,
                                resources.getQuantityString(R.plurals.minutes,
                                        it)))
            }
        }

        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Sticky subscriptions also receive the last event posted before registration, so the screen
     * fills on open without waiting for a fresh event.
     */
    @Subscribe(sticky = true)
    @Suppress("unused")
    fun onEvent(event: CameraSettingsEvent) = updateUIWithNewCameraSettings(event.settings)

    /**
     * A recording status change redraws only the photo/video feedback and the fps row.
     */
    @Subscribe(sticky = true)
    @Suppress("unused")
    fun onEvent(event: TimelapseRecordingStatusEvent) = updateUIWithNewTimelapseRecordingStatus(event.timelapseRecordingStatus)

    /**
     * A timelapse status change updates only the storage figure and the warning icons.
     */
    @Subscribe(sticky = true)
    @Suppress("unused")
    fun onEvent(event: TimelapseStatusEvent) = updateWarnings(event.timelapseStatus)

    /**
     * The picker dialog calls this directly with its target request code and a fixed resultCode of
     * 0, so resultCode carries no meaning here. An unknown request code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent) {
        super.onActivityResult(requestCode, resultCode, intent)

        val time = intent.getIntArrayExtra("KEY_RESULT")

        // Request codes: 0 = duration, 1 = delay, 2 = interval
        when (requestCode) {
            0 -> cameraService?.setTimelapseDuration(parseTimeArrayIntoTimeValue(time))
            1 -> cameraService?.setTimelapseDelay(parseTimeArrayIntoTimeValue(time))
            2 -> cameraService?.setTimelapseInterval(parseTimeArrayIntoTimeValue(time))
        }
    }

    /*********************
     * PRIVATE
     */

    private fun prepareDialog(title: String, inputTime: Int, target: Int): TimelapseTimePickerDialogFragment {
        // For example, a delay of 3725 s (target 1) becomes [-1, 1, 2, 5], so the dialog opens at
        // 1 h 2 min 5 s with no day picker.
        val time = parseTimeValueIntoTimeArray(inputTime)

        // The slot not used by the target is set to -1
        when (target) {
            0 -> time[SECOND_POS] = -1
            1 -> time[DAY_POS] = -1
            2 -> time[DAY_POS] = -1
        }

        return TimelapseTimePickerDialogFragment.newInstance(title, time[DAY_POS], time[HOUR_POS], time[MINUTE_POS], time[SECOND_POS]).apply {
            // The request code set here is what the dialog passes back to onActivityResult.
            setTargetFragment(this@TimelapseDetailFragment, target)
        }
    }

    /**
     * Maps the current frame rate to its list index; any rate other than 15 or 25 selects the 30
     * fps item.
     */
    internal fun getFramerateCheckedItem() = when (cameraSettings.timelapseVideoFramerate) {
        15 -> 0
        25 -> 1
        else -> 2
    }

    @SuppressLint("SetTextI18n")
    private fun updateUIWithNewTimelapseRecordingStatus(status: TimelapseRecordingStatus) {
        when (cameraSettings.timelapseExportMode) {
            TimelapseExportMode.VIDEO -> {
                view!!.findViewById<ImageView>(R.id.view_timelapse_feedback_size_preview_video_icon).apply {
                    setVisibility(View.VISIBLE)
                }
                view!!.findViewById<TextView>(R.id.view_timelapse_feedback_size_preview_video_text).apply {
                    setVisibility(View.VISIBLE)
                }
                view!!.findViewById<TextView>(R.id.view_timelapse_feedback_size_preview_video_text).apply {
                    text = showCapabilities(
                            status, cameraSettings.timelapseVideoFramerate)
                }
                // In video mode, the photo count appears only when raw saving is on.
                if (!cameraSettings.timelapseRawEnabled) {
                    view!!.findViewById<ImageView>(R.id.view_timelapse_feedback_size_preview_photo_icon).apply {
                        setVisibility(View.GONE)
                    }
                    view!!.findViewById<TextView>(R.id.view_timelapse_feedback_size_preview_photo_text).apply {
                        setVisibility(View.GONE)
                    }
                } else {
                    view!!.findViewById<ImageView>(R.id.view_timelapse_feedback_size_preview_photo_icon).apply {
                        setVisibility(View.VISIBLE)
                    }
                    view!!.findViewById<TextView>(R.id.view_timelapse_feedback_size_preview_photo_text).apply {
                        setVisibility(View.VISIBLE)
                    }
                    view!!.findViewById<TextView>(R.id.view_timelapse_feedback_size_preview_photo_text).apply {
                        text = status.nbPhotosExpected.toString() + " " + resources.getString(R.string.photos)
                    }
                }
            }
            TimelapseExportMode.JPG -> {
                view!!.findViewById<ImageView>(R.id.view_timelapse_feedback_size_preview_photo_icon).apply {
                    setVisibility(View.VISIBLE)
                }
                view!!.findViewById<TextView>(R.id.view_timelapse_feedback_size_preview_photo_text).apply {
                    setVisibility(View.VISIBLE)
                    if (cameraSettings.timelapseRawEnabled) {
                        // JPEG mode always shows the photo count, and with raw saving on the label
                        // names both outputs.
                        text = status.nbPhotosExpected.toString() + " " + resources.getString(R.string.jpeg) + "+" + resources.getString(R.string.photos)
                    } else {
                        text = status.nbPhotosExpected.toString() + " " + resources.getString(R.string.jpeg)
                    }
                }
                view!!.findViewById<ImageView>(R.id.view_timelapse_feedback_size_preview_video_icon).apply {
                    setVisibility(View.GONE)
                }
                view!!.findViewById<TextView>(R.id.view_timelapse_feedback_size_preview_video_text).apply {
                    setVisibility(View.GONE)
                }
            }
        }
        // The fps row repeats the chosen rate and its video length. When called from
        // updateUIWithNewCameraSettings, this text is overwritten right after using the event's
        // settings.
        view!!.findViewById<TextView>(R.id.timelapse_fps_button).apply {
            text = Html.fromHtml(resources.getString(R.string.timelapse_fps_title) + " <font color=\"#31DDD3\">"
                    + cameraSettings.timelapseVideoFramerate + " " + resources.getString(R.string.fps)
                    + " (" + showCapabilities(status, cameraSettings.timelapseVideoFramerate) + ")</font>")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun updateUIWithNewCameraSettings(settings: CameraSettings) {
        // Redraws the feedback first with the stored recording status, since the export mode and
        // raw flag decide what it shows.
        updateUIWithNewTimelapseRecordingStatus(timelapseRecordingStatus)
        view!!.findViewById<TextView>(R.id.timelapse_fps_button).apply {
            text = Html.fromHtml(resources.getString(R.string.timelapse_fps_title) + " <font color=\"#31DDD3\">"
                    + settings.timelapseVideoFramerate + " " + resources.getString(R.string.fps)
                    + " (" + showCapabilities(timelapseRecordingStatus, settings.timelapseVideoFramerate) + ")</font>")
        }
        // The fps row and its divider are shown only for video export.
        if (settings.timelapseExportMode === TimelapseExportMode.VIDEO) {
            // Setting a radio button or switch here fires the listeners from onActivityCreated
            // when the state changes, and they send that value to cameraService again.
            view!!.findViewById<RadioButton>(R.id.timelapse_video_export_video_only).isChecked = true
            view!!.findViewById<TextView>(R.id.timelapse_fps_button).setVisibility(View.VISIBLE)
            view!!.findViewById<View>(R.id.timelapse_fps_button_divider).setVisibility(View.VISIBLE)
        } else {
            view!!.findViewById<RadioButton>(R.id.timelapse_video_export_jpeg).isChecked = true
            view!!.findViewById<TextView>(R.id.timelapse_fps_button).setVisibility(View.GONE)
            view!!.findViewById<View>(R.id.timelapse_fps_button_divider).setVisibility(View.GONE)
        }

        // The export option labels change with raw saving, so each names every output it produces.
        if (settings.timelapseRawEnabled) {
            view!!.findViewById<RadioButton>(R.id.timelapse_video_export_video_only).apply {
                text = resources.getString(R.string.video) + "+" + resources.getString(R.string.photos)
            }
            view!!.findViewById<RadioButton>(R.id.timelapse_video_export_jpeg).apply {
                text = resources.getString(R.string.jpeg) + "+" + resources.getString(R.string.photos)
            }
        } else {
            view!!.findViewById<RadioButton>(R.id.timelapse_video_export_video_only).apply { text = resources.getString(R.string.video_only) }
            view!!.findViewById<RadioButton>(R.id.timelapse_video_export_jpeg).apply { text = resources.getString(R.string.jpeg) }
        }
        view!!.findViewById<Switch>(R.id.timelapse_save_raw_switch).isChecked = settings.timelapseRawEnabled
        view!!.findViewById<Switch>(R.id.timelapse_auto_ramping_switch).isChecked = settings.timelapseBulbRampingMode === TimelapseBulbRampingMode.AUTO

        // Each time row is rebuilt from a second count; updateTextViewWithNewTime picks which
        // units each row prints.
        val interval = settings.timelapseInterval
        updateTextViewWithNewTime(R.string.timelapse_settings_interval_title, interval,
                view!!.findViewById<TextView>(R.id.timelapse_interval_button))

        val duration = settings.timelapseDuration
        updateTextViewWithNewTime(R.string.timelapse_settings_duration_title, duration,
                view!!.findViewById<TextView>(R.id.timelapse_duration_button))

        val delay = settings.timelapseDelay
        updateTextViewWithNewTime(R.string.timelapse_settings_delay_title, delay,
                view!!.findViewById<TextView>(R.id.timelapse_delay_button))
    }

    /**
     * Only the three title strings are accepted, and any other id throws. Duration prints days,
     * hours and minutes, while interval and delay print hours, minutes and seconds. For example,
     * 3725 prints its 1 h, 2 min and 5 s parts, while a duration of 90061 prints 1 d, 1 h and 1
     * min, omitting the second. Zero-valued units are skipped.
     */
    private fun updateTextViewWithNewTime(stringId: Int, value: Int, textView: TextView) {
        val time = parseTimeValueIntoTimeArray(value)

        textView.text = when (stringId) {
            R.string.timelapse_settings_duration_title -> Html.fromHtml(resources.getString(stringId) +
                    getFormatedStringFromTimeArray(time,
                            intArrayOf(DAY_POS, HOUR_POS, MINUTE_POS)))
            R.string.timelapse_settings_interval_title -> Html.fromHtml(resources.getString(stringId) +
                    getFormatedStringFromTimeArray(time,
                            intArrayOf(HOUR_POS, MINUTE_POS, SECOND_POS)))
            R.string.timelapse_settings_delay_title -> Html.fromHtml(resources.getString(stringId) +
                    getFormatedStringFromTimeArray(time,
                            intArrayOf(HOUR_POS, MINUTE_POS, SECOND_POS)))
            else -> throw IllegalArgumentException("Bad text view id input.")
        }
    }

    /**
     * Percentages above 999 are capped in the text: 1500 shows "999+%", while 42 shows "42%".
     */
    private fun updateWarnings(status: TimelapseStatus) {
        view!!.findViewById<TextView>(R.id.timelapse_feedback_sd_card).apply {
            text = if (status.usedStoragePercentageAfterTimelapse > 999) {
                "999+%"
            } else {
                String.format("%d%%", status.usedStoragePercentageAfterTimelapse)
            }
        }

        // The storage warning swaps the icon and adds the error background. Without it, the
        // background is cleared so no earlier error look remains.
        if (status.notEnoughStorageWarning) {
            view!!.findViewById<TextView>(R.id.timelapse_feedback_sd_card)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings_bottom_error_write, 0, 0, 0)
            view!!.findViewById<TextView>(R.id.timelapse_feedback_sd_card)
                    .setBackgroundResource(R.drawable.feedback_sd_card_error_background)
        } else {
            view!!.findViewById<TextView>(R.id.timelapse_feedback_sd_card).background = null
            view!!.findViewById<TextView>(R.id.timelapse_feedback_sd_card)
                    .setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_settings_bottom_memory, 0, 0, 0)
        }
        // Each warning icon is visible only while its flag is set, and its click listener opens
        // the matching popup.
        view!!.findViewById<ImageView>(R.id.timelapse_warning_interval).setVisible(status.intervalTooShortWarning)
        view!!.findViewById<ImageView>(R.id.timelapse_warning_writing).setVisible(status.sdcardTooSlowWarning)
        view!!.findViewById<ImageView>(R.id.timelapse_warning_battery).setVisible(status.notEnoughBatteryWarning)
    }

    // Only the slots listed in `slots` are displayed
    private fun getFormatedStringFromTimeArray(time: IntArray, slots: IntArray) =
            "<font color=\"#31DDD3\"> " +    // We want the time information to be in cyan
                    (if (time[DAY_POS] > 0 && slots.contains(DAY_POS))
                            time[DAY_POS].toString() + resources.getQuantityString(R.plurals.days, time[DAY_POS]) + " " else "") +
                    (if (time[HOUR_POS] > 0 && slots.contains(HOUR_POS))
                            time[HOUR_POS].toString() + resources.getQuantityString(R.plurals.hours, time[HOUR_POS]) + " " else "") +
                    (if (time[MINUTE_POS] > 0 && slots.contains(MINUTE_POS))
                            time[MINUTE_POS].toString() + resources.getQuantityString(R.plurals.minutes, time[MINUTE_POS]) + " " else "") +
                    (if (time[SECOND_POS] > 0 && slots.contains(SECOND_POS))
                            time[SECOND_POS].toString() + resources.getQuantityString(R.plurals.seconds, time[SECOND_POS]) else "") +
                    "</font>"


    /**
     * Turns a photo count into the video length it yields at framerate: seconds = photos / fps
     * (integer division), then split into units joined by spaces. For example, 900 photos at 25
     * fps gives 36 s, and 7200 at 30 gives 240 s, printed as 4 with the short minutes plural.
     * Fewer photos than the frame rate gives 0, which still prints as 0 seconds.
     */
    internal fun showCapabilities(recordingStatus: TimelapseRecordingStatus, framerate: Int): String {
        val time = parseTimeValueIntoTimeArray(recordingStatus.nbPhotosExpected / framerate)

        val displaySlot0 = time[DAY_POS] > 0
        val displaySlot1 = time[HOUR_POS] > 0
        val displaySlot2 = time[MINUTE_POS] > 0
        // The last slot is also shown when nothing else is
        val displaySlot3 = time[SECOND_POS] > 0 || !(displaySlot0 || displaySlot1 || displaySlot2)

        val parts = ArrayList<String>()
        if (displaySlot0)
            parts.add(time[DAY_POS].toString() + resources.getQuantityString(R.plurals.days_short, time[DAY_POS]))
        if (displaySlot1)
            parts.add(time[HOUR_POS].toString() + resources.getQuantityString(R.plurals.hours_short, time[HOUR_POS]))
        if (displaySlot2)
            parts.add(time[MINUTE_POS].toString() + resources.getQuantityString(R.plurals.minutes_short, time[MINUTE_POS]))
        if (displaySlot3)
            parts.add(time[SECOND_POS].toString() + resources.getQuantityString(R.plurals.seconds_short, time[SECOND_POS]))

        return TextUtils.join(" ", parts)
    }

    /**
     * Inflates the popup layout with no parent, then fills its icon, title and text. The safe
     * calls leave a missing child unset instead of throwing.
     */
    private fun showPopUp(icon: Int, iconTitle: String, iconDesc: String) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_dialog_seting, null)

        view.findViewById<ImageView>(R.id.dialog_setting_icon)?.setImageResource(icon)
        view.findViewById<TextView>(R.id.dialog_setting_title)?.text = iconTitle
        view.findViewById<TextView>(R.id.dialog_setting_text)?.text = iconDesc

        AlertDialog.Builder(context!!)
                .setView(view)
                .create()
                .show()
    }

    /**********************
     * TYPES / COMPANION
     */

    internal fun getFramerateFromItem(which: Int) = when (which) {
        // Reverses getFramerateCheckedItem: index 0 is 15 fps, 1 is 25, and anything else is 30.
        0 -> 15
        1 -> 25
        else -> 30
    }

    companion object {
        /**
         * FragmentManager tags for the three time picker dialogs.
         */
        private object Tags {
            const val TIMELAPSE_DURATION_DIALOG_TAG = "timelapse_duration_dialog"
            const val TIMELAPSE_DELAY_DIALOG_TAG = "timelapse_delay_dialog"
            const val TIMELAPSE_INTERVAL_DIALOG_TAG = "timelapse_interval_dialog"
        }

        /**
         * Uses GONE rather than INVISIBLE, so a hidden warning icon takes no space.
         */
        private fun ImageView.setVisible(visible: Boolean) {
            visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
