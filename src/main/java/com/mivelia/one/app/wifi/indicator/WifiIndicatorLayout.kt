/*
 * Draws a coloured border around its children to show Wi-Fi connection quality, sometimes
 * blinking. showIndicator adds padding the width of the stroke and turns drawing on or off.
 * connectionQuality sets the paint colour and starts a 500 ms blink loop when going from a steady
 * quality to a blinking one. blink swaps between the quality colour and transparent, reposting
 * itself until the quality stops blinking.
 */
package com.mivelia.one.app.wifi.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet

import com.mivelia.one.presentation.utils.UiUtils

class WifiIndicatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    enum class ConnectionQuality(val color: Int, val blink: Boolean = false) {
        FINE(0xFF31DDD3.toInt()),
        LIMITED(0xFFFDBA47.toInt()),
        POOR(0xFFFDBA47.toInt(), true),
        BAD(0xFFFD4747.toInt(), true)
    }

    private val paint = Paint()
    private val bounds = Rect()
    private val blinkCallback = Runnable { blink() }

    var showIndicator = false
        set(value) {
            // Padding equal to the stroke width keeps the children from covering the border.
            // setWillNotDraw lets the layout skip onDraw while the indicator is hidden.
            if (field == value) return

            val padding = if (value) paint.strokeWidth.toInt() else 0
            setPadding(padding, padding, padding, padding)
            setWillNotDraw(!value)

            field = value
        }

    var connectionQuality = ConnectionQuality.FINE
        set(value) {
            if (field == value) return

            paint.color = value.color

            // Only a change from steady to blinking starts the loop. Between POOR and BAD the
            // running loop continues and picks up the new colour on its next tick.
            if (value.blink && !field.blink) {
                removeCallbacks(blinkCallback)
                postDelayed(blinkCallback, 500L)
            }

            invalidate()

            field = value
        }

    init {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = UiUtils.convertDpToPixel(context, 2F)
        paint.color = ConnectionQuality.FINE.color
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.getClipBounds(bounds)

        // The rectangle is inset by half the stroke because a stroke is centred on its edge. For
        // example, a 4 px stroke gives an inset of 2, which keeps the whole line inside the clip.
        val inset = paint.strokeWidth.toInt() / 2
        bounds.left += inset
        bounds.top += inset
        bounds.bottom -= inset
        bounds.right -= inset
        canvas.drawRect(bounds, paint)
    }

    private fun blink() {
        // Returning without reposting ends the loop once the quality no longer blinks; the
        // connectionQuality setter has already restored the steady colour.
        if (!connectionQuality.blink) return

        paint.color = if (paint.color == connectionQuality.color) Color.TRANSPARENT else connectionQuality.color

        postDelayed(blinkCallback, 500L)

        invalidate()
    }
}
