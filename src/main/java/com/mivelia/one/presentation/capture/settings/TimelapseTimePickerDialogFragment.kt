/*
 * Shows a day/hour/minute/second picker for one timelapse time and returns the choice to its
 * target fragment. newInstance stores the title and four starting values in arguments; a day or
 * second value of -1 leaves that picker uninitialised, and onViewCreated sets up the others from
 * the stored values. On OK, the chosen values become a four-slot array, with -1 again in those
 * skipped slots, and are handed to the target's onActivityResult with the target request code
 * before the dialog closes. Each picker's label is re-picked from plurals whenever its value
 * changes.
 */
package com.mivelia.one.presentation.capture.settings

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.TextView
import com.mivelia.one.R

class TimelapseTimePickerDialogFragment : AppCompatDialogFragment() {

    companion object {

        /**
         * Arguments are the dialog's only input. Hour and minute are always given, while -1 in day
         * or second means that unit is not edited.
         */
        fun newInstance(title: String,
                        dayValue: Int, hourValue: Int, minuteValue: Int, secondValue: Int) =
                TimelapseTimePickerDialogFragment().apply {
                    arguments = Bundle().apply {
                        putString("KEY_TITLE", title)
                        putInt("KEY_DAY", dayValue)
                        putInt("KEY_HOUR", hourValue)
                        putInt("KEY_MINUTE", minuteValue)
                        putInt("KEY_SECOND", secondValue)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.timelapse_time_picker_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Title
        if (arguments?.containsKey("KEY_TITLE") == true) {
            // The title is shown only if KEY_TITLE was stored, which newInstance always does.
            getView()!!.findViewById<TextView>(R.id.dialog_title_text_view).text = arguments?.getString("KEY_TITLE")
        } else {
            getView()!!.findViewById<TextView>(R.id.dialog_title_text_view).visibility = View.GONE
        }

        // Days, hidden when passed as -1
        if (arguments?.getInt("KEY_DAY") != -1) {
            // With no arguments, the comparison is null != -1, which is true, so the day picker is
            // still set up and starts at 0.
            initDayNumberPicker()
        }

        // Hours
        initHourNumberPicker()

        // Minutes
        initMinuteNumberPicker()

        // Seconds, hidden when passed as -1
        if (arguments?.getInt("KEY_SECOND") != -1) {
            initSecondNumberPicker()
        }

        // With no target fragment, OK only closes the dialog.
        getView()!!.findViewById<Button>(R.id.dialog_ok_button).setOnClickListener {
            targetFragment?.let {
                val requestCode = targetRequestCode
                val intent = Intent().apply {
                    // A duration of zero is raised to one unit of the smallest shown picker
                    if (arguments?.getInt("KEY_DAY") == -1 && arguments?.getInt("KEY_SECOND") != -1) {
                        // With days hidden and seconds shown, seconds are the smallest unit: 0h 0m
                        // 0s becomes 0h 0m 1s.
                        if (getView()!!.findViewById<NumberPicker>(R.id.dialog_second_picker).value == 0) {
                            if (getView()!!.findViewById<NumberPicker>(R.id.dialog_hour_picker).value == 0) {
                                if (getView()!!.findViewById<NumberPicker>(R.id.dialog_minute_picker).value ==
                                        0) {
                                    // The raised value is written back into the picker, so the
                                    // array built below reads the same 1.
                                    getView()!!.findViewById<NumberPicker>(R.id.dialog_second_picker).value = 1
                                }
                            }
                        }
                    } else {
                        // Otherwise minutes are raised only when seconds are hidden, e.g. 0d 0h 0m
                        // becomes 0d 0h 1m (a hidden day picker reads 0); if days and seconds are
                        // shown, an all-zero duration is passed through.
                        if (arguments?.getInt("KEY_SECOND") == -1) {
                            if (getView()!!.findViewById<NumberPicker>(R.id.dialog_minute_picker).value == 0) {
                                if (getView()!!.findViewById<NumberPicker>(R.id.dialog_day_picker).value == 0) {
                                    if (getView()!!.findViewById<NumberPicker>(R.id.dialog_hour_picker).value == 0) {
                                        getView()!!.findViewById<NumberPicker>(R.id.dialog_minute_picker)
                                                .value = 1
                                    }
                                }
                            }
                        }
                    }
                    // Skipped slots are sent as -1 rather than a picker reading, and
                    // parseTimeArrayIntoTimeValue in the target treats -1 as 0. For example, a
                    // delay of 1 h 2 min 5 s sends [-1, 1, 2, 5].
                    val timeArray = intArrayOf(
                            if (arguments?.getInt("KEY_DAY") == -1) -1 else
                                getView()!!.findViewById<NumberPicker>(R.id.dialog_day_picker).value,
                            getView()!!.findViewById<NumberPicker>(R.id.dialog_hour_picker).value,
                            getView()!!.findViewById<NumberPicker>(R.id.dialog_minute_picker).value,
                            if (arguments?.getInt("KEY_SECOND") == -1) -1 else
                                getView()!!.findViewById<NumberPicker>(R.id.dialog_second_picker).value)
                    putExtra("KEY_RESULT", timeArray)
                }
                // Calls the target directly rather than through an activity. resultCode is always
                // 0, so the target can tell fields apart only by requestCode.
                it.onActivityResult(requestCode, 0, intent)
            }
            // Dismisses on every OK press, including when no result was sent.
            dismiss()
        }
    }

    /**
     * The day range is 0–99 and wraps around at both ends.
     */
    private fun initDayNumberPicker() {
        view!!.findViewById<NumberPicker>(R.id.dialog_day_picker).apply {
            visibility = View.VISIBLE
            minValue = 0
            maxValue = 99
            value = arguments?.getInt("KEY_DAY") ?: 0
            wrapSelectorWheel = true
            // Blocks focus on the picker's inner text field, so values change by scrolling or
            // tapping rather than typing.
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            // Each picker gets its own listener instance; all of them share one class that
            // switches on the picker id.
            setOnValueChangedListener(OnValueChangeListener(this@TimelapseTimePickerDialogFragment))
        }
        view!!.findViewById<TextView>(R.id.dialog_day_text_view).apply {
            visibility = View.VISIBLE
            // The label starts in the plural form matching the starting value, and the listener
            // keeps it matched after that.
            text = this@TimelapseTimePickerDialogFragment.resources.getQuantityText(R.plurals.plurals_day_adjective,
                    view!!.findViewById<NumberPicker>(R.id.dialog_day_picker).value)
        }
    }

    /**
     * Hours run 0–23 and wrap, set up the same way as days.
     */
    private fun initHourNumberPicker() {
        view!!.findViewById<NumberPicker>(R.id.dialog_hour_picker).apply {
            visibility = View.VISIBLE
            minValue = 0
            maxValue = 23
            value = arguments?.getInt("KEY_HOUR") ?: 0
            wrapSelectorWheel = true
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            setOnValueChangedListener(OnValueChangeListener(this@TimelapseTimePickerDialogFragment))
        }
        view!!.findViewById<TextView>(R.id.dialog_hour_text_view).apply {
            visibility = View.VISIBLE
            text = this@TimelapseTimePickerDialogFragment.resources.getQuantityText(R.plurals.plurals_hour_adjective,
                    view!!.findViewById<NumberPicker>(R.id.dialog_hour_picker).value)
        }
    }

    /**
     * Minutes run 0–59, wrapping from 59 back to 0.
     */
    private fun initMinuteNumberPicker() {
        view!!.findViewById<NumberPicker>(R.id.dialog_minute_picker).apply {
            visibility = View.VISIBLE
            minValue = 0
            maxValue = 59
            value = arguments?.getInt("KEY_MINUTE") ?: 0
            wrapSelectorWheel = true
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            setOnValueChangedListener(OnValueChangeListener(this@TimelapseTimePickerDialogFragment))
        }
        view!!.findViewById<TextView>(R.id.dialog_minute_text_view).apply {
            visibility = View.VISIBLE
            text = this@TimelapseTimePickerDialogFragment.resources.getQuantityText(R.plurals.plurals_minute_adjective,
                    view!!.findViewById<NumberPicker>(R.id.dialog_minute_picker).value)
        }
    }

    /**
     * Seconds run 0–59 with the same wrapping as minutes.
     */
    private fun initSecondNumberPicker() {
        view!!.findViewById<NumberPicker>(R.id.dialog_second_picker).apply {
            visibility = View.VISIBLE
            minValue = 0
            maxValue = 59
            value = arguments?.getInt("KEY_SECOND") ?: 0
            wrapSelectorWheel = true
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            setOnValueChangedListener(OnValueChangeListener(this@TimelapseTimePickerDialogFragment))
        }
        view!!.findViewById<TextView>(R.id.dialog_second_text_view).apply {
            visibility = View.VISIBLE
            text = this@TimelapseTimePickerDialogFragment.resources.getQuantityText(R.plurals.plurals_second_adjective,
                    view!!.findViewById<NumberPicker>(R.id.dialog_second_picker).value)
        }
    }

    /**
     * Keeps each picker's unit label in the right plural form as its value changes. It holds the
     * fragment only to reach its view and resources.
     */
    private class OnValueChangeListener(private val fragment: TimelapseTimePickerDialogFragment) : NumberPicker.OnValueChangeListener {

        /**
         * fragment.view must still exist while the pickers fire, so this listener is only attached
         * from onViewCreated.
         */
        override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {

            // Dispatches on the id of the picker that changed; ids outside the four pickers are
            // ignored.
            when (picker.id) {

                R.id.dialog_day_picker -> {
                    fragment.view!!.findViewById<TextView>(R.id.dialog_day_text_view).text = fragment.resources
                            .getQuantityText(R.plurals.plurals_day_adjective, newVal)
                }

                R.id.dialog_hour_picker -> {
                    fragment.view!!.findViewById<TextView>(R.id.dialog_hour_text_view).text = fragment.resources
                            .getQuantityText(R.plurals.plurals_hour_adjective, newVal)
                }

                R.id.dialog_minute_picker -> {
                    fragment.view!!.findViewById<TextView>(R.id.dialog_minute_text_view).text = fragment.resources
                            .getQuantityText(R.plurals.plurals_minute_adjective, newVal)
                }

                R.id.dialog_second_picker -> {
                    fragment.view!!.findViewById<TextView>(R.id.dialog_second_text_view).text = fragment.resources
                            .getQuantityText(R.plurals.plurals_second_adjective, newVal)
                }
            }
        }
    }
}
