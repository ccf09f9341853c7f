/*
 * Builds one settings row as a compound view. The constructor inflates the row layout into this
 * ConstraintLayout, then reads the CaptureSettingsButton styled attributes to fill the icon, label
 * and description, and to show or hide the radio button and the divider. The description property
 * reads straight from its TextView, and its setter keeps the text, visibility and minimum height
 * in step, so callers can change the description after inflation. setRadioButtonChecked changes
 * only the checked state and leaves visibility as the attributes set it.
 */
package com.mivelia.one.presentation.capture.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.support.constraint.ConstraintLayout
import com.mivelia.one.R

class CaptureSettingsButton : ConstraintLayout {

    /**
     * No backing field: the getter returns the TextView's current text. After a null or empty
     * value is set, reading it back gives empty text, not null.
     */
    var description: CharSequence?
        get() = findViewById<TextView>(R.id.settings_button_description).text
        set(description) {
            if (description.isNullOrEmpty()) {
                findViewById<TextView>(R.id.settings_button_description).apply {
                    visibility = View.GONE
                    text = ""
                }
                // The minimum height follows the description, using one dimension when it is
                // hidden and another when it is shown.
                minHeight = resources.getDimension(R.dimen.set_button_height_no_description).toInt()
            } else {
                findViewById<TextView>(R.id.settings_button_description).apply {
                    visibility = View.VISIBLE
                    text = description
                }
                minHeight = resources.getDimension(R.dimen.set_button_height_description).toInt()
            }
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        // Inflation must come first, because every findViewById below and the description setter
        // look up children that exist only after this call.
        inflate(context, R.layout.capture_settings_button, this)

        // With no attributes, as when the view is created in code, nothing is configured and the
        // children keep their layout defaults.
        attrs?.let {
            context.theme.obtainStyledAttributes(it, R.styleable.CaptureSettingsButton, 0, 0).apply {
                val buttonIcon = getDrawable(R.styleable.CaptureSettingsButton_settingIcon)
                findViewById<ImageView>(R.id.settings_button_icon).setImageDrawable(buttonIcon)

                val buttonLabel = getString(R.styleable.CaptureSettingsButton_settingLabel)
                findViewById<TextView>(R.id.settings_button_label).text = buttonLabel

                // This goes through the setter, so a missing attribute (null) hides the
                // description and applies the no-description height.
                description = getString(R.styleable.CaptureSettingsButton_settingDescription)

                // One flag drives both visibility and checked state: the radio appears only when
                // the attribute is true, and it then starts checked.
                val radioSelected = getBoolean(R.styleable.CaptureSettingsButton_settingRadio, false)
                findViewById<RadioButton>(R.id.settings_radio_button).apply {
                    visibility = if (radioSelected) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    isChecked = radioSelected
                }
                val isDividerVisible = getBoolean(R.styleable.CaptureSettingsButton_settingDivider, false)
                findViewById<View>(R.id.settings_button_divider).apply {
                    visibility = if (isDividerVisible) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }

                // The TypedArray must be recycled once all reads above are done.
                recycle()
            }
        }
    }

    fun setRadioButtonChecked(isChecked: Boolean) {
        findViewById<RadioButton>(R.id.settings_radio_button).isChecked = isChecked
    }
}
