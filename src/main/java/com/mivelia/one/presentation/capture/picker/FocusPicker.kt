/*
 * Draws a vertical manual-focus scale and turns touches on it into a focus value measured as
 * inverse distance, from 0 at the top of the padded area to MAX_INVERSE_DISTANCE at the bottom.
 * Touch events move the cursor through the distance holder, which clamps the value, derives a near
 * value, refreshes the label and notifies changeListener; the hyperfocal holder switches the label
 * and drawing between the focus and near values. onSizeChanged must run before the pixel positions
 * mean anything, because both conversions depend on pickerHeight and paddingTop. onDraw then reads
 * the cached cursor positions, text and animated fields to paint dashes, two triangles and the
 * label.
 */
package com.mivelia.one.presentation.capture.picker

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.mivelia.one.R

/**
 * Reads its attributes from the theme attribute focusPickerStyle unless another style is given;
 * padding is set in init from dimension resources, so padding set from layout attributes is
 * replaced.
 */
class FocusPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.focusPickerStyle,
    defStyleRes: Int = 0
) : View(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Distance as expressed everywhere in this class is expressed as the "inverse" notation (inverse of the distance, from 0 to
     * [MAX_INVERSE_DISTANCE]).
     */
    private val distance = object {
        // Stays NaN until a first value arrives by touch or by the inverseDistance setter.
        var inverseFocus: Float = Float.NaN   // inverse of the focus distance
            private set
        var cursorPositionFocus: Float = Float.NaN
            private set
        var text = ""
            private set
        // Always twice inverseFocus, so it is farther down the scale; it is not clamped, so any
        // focus above 2.5 puts cursorPositionNear below the usable height.
        var inverseNear: Float = Float.NaN
            private set
        var cursorPositionNear: Float = Float.NaN
            private set

        /**
         * Sets the cursor position to the given pixel position.
         */
        fun setCursorY(newY: Float) {
            // isEnabled is the enclosing View's flag, so a disabled picker ignores touch positions
            // even while tracking runs.
            if (!isEnabled) return
            cursorPositionFocus = newY
            update(true, true, getInverseDistanceFromPixels(cursorPositionFocus))
        }

        // Used for programmatic changes, so the cursor pixel is always recomputed from the new
        // value.
        fun set(fireEvent: Boolean, newFocus: Float) {
            update(fireEvent, false, newFocus)
        }

        /**
         * Triggers actualization.
         *
         * @param cursorPositionDirty If true, the cursor position has already been set and is only updated when the focus gets clamped.
         */
        private fun update(
            fireEvent: Boolean,
            cursorPositionDirty: Boolean,
            newInverseFocus: Float
        ) {
            // From setCursorY the finger position is kept unless the value is clamped, so the
            // cursor follows the finger exactly. For example, a touch below the usable area gives
            // a value above 5, which is clamped to 5 and snaps the cursor to the bottom edge.
            var cursorPositionIsDirty = !cursorPositionDirty
            if (newInverseFocus < 0) {
                inverseFocus = 0f
                cursorPositionIsDirty = true
            } else if (newInverseFocus > MAX_INVERSE_DISTANCE) {
                inverseFocus = MAX_INVERSE_DISTANCE
                cursorPositionIsDirty = true
            } else {
                this.inverseFocus = newInverseFocus
            }
            // Example: focus 1 (1 m) gives near 2 (0.5 m), which is the distance the label shows
            // while hyperfocal is active.
            inverseNear = this.inverseFocus * 2

            // Must follow the near computation, because in hyperfocal mode the text is built from
            // inverseNear.
            updateText()
            if (cursorPositionIsDirty) cursorPositionFocus = getPixelsFromInverseDistance(this.inverseFocus)
            cursorPositionNear = getPixelsFromInverseDistance(inverseNear)
            invalidate()

            // Fires on every update, even when the value did not change, such as repeated moves
            // past an edge.
            changeListener?.onFocusChanged(this@FocusPicker, inverseFocus, fireEvent)
        }

        fun updateCursors() {
            cursorPositionFocus = getPixelsFromInverseDistance(inverseFocus)
            cursorPositionNear = getPixelsFromInverseDistance(inverseNear)
        }

        fun updateText() {
            // The label shows the near value in hyperfocal mode and the focus value otherwise; a
            // value of 0 renders as the infinity sign.
            text = ManualFocusTransformer.getDistanceString(if (isHyperfocalActive) inverseNear else inverseFocus)
        }
    }
    private val hyperfocal = object {
        var isActive = false
            // Refreshing the text here keeps the label in step whenever the state flips, whichever
            // of set or toggleState flipped it.
            private set(isActive) {
                field = isActive
                // Update text value
                distance.updateText()
            }

        fun set(fireEvent: Boolean, newState: Boolean) {
            // A no-op request returns early without a redraw or a listener call; toggleState has
            // no such guard.
            if (newState == isActive) return
            isActive = newState
            invalidate()
            changeListener?.onHyperfocalStateChanged(this@FocusPicker, isActive, fireEvent)
        }

        fun toggleState(fireEvent: Boolean) {
            isActive = !isActive
            invalidate()
            changeListener?.onHyperfocalStateChanged(this@FocusPicker, isActive, fireEvent)
        }
    }
    var inverseDistance: Float
        get() = distance.inverseFocus
        set(inverseDistance) {
            // Programmatic changes report fromUser as false, unlike touches and goToMacro.
            distance.set(false, inverseDistance)
        }

    var isHyperfocalActive: Boolean
        get() = hyperfocal.isActive
        set(active) {
            hyperfocal.set(false, active)
        }
    var changeListener: ChangeListener? = null
    private var isTracking = false
    /**
     * Pixel radius around the focus cursor in which no dash is drawn, leaving room for the label.
     */
    private val notDrawnAreaSurroundCursor: Float
    /**
     * Beyond this pixel distance from the cursor, dashes have their normal length; between the two
     * radii they widen toward the cursor.
     */
    private val normallyDrawnAreaSurroundCursor: Float
    private var maxDashWidthMultiplier = Float.NaN
    private val maxDashWidthMultiplierWhenTracking: Float
    private val maxDashWidthMultiplierWhenNotTracking: Float
    /**
     * Multiplier lost per pixel of distance from the inner radius, chosen so the widening falls
     * from the tracking maximum to 1 across the band.
     */
    private val dashTrackingSlope: Float
    private val paintText: Paint
    private val paintTextShadow: Paint
    private val textVerticalOffset: Float
    private val trackingAnimator: ValueAnimator

    // Rest
    private val leftTrianglePath: Path = Path()
    private val rightTrianglePath: Path = Path()
    private val paintTriangle: Paint
    private val paintTriangleShadow: Paint
    private val fadeAnimator: ValueAnimator
    private val trianglePadding: Float
    private val shadowOffset: Float
    private val dash: Dash
    private val paintNormal: Paint
    private val paintHF: Paint
    private var pickerWidth = 0
    /**
     * While a touch is active the widest dash beside the cursor is 3.5 times normal length;
     * otherwise it is 2.5 times.
     */
    private fun setTrackingInternal(tracking: Boolean) {
        isTracking = tracking
        maxDashWidthMultiplier = if (isTracking) maxDashWidthMultiplierWhenTracking else maxDashWidthMultiplierWhenNotTracking
    }

    interface ChangeListener {
        /**
         * Triggered when the focus distance changes. `fromUser` tells whether the change was initiated by the user.
         */
        fun onFocusChanged(picker: FocusPicker?, inverseDistanceFromInfinity: Float, fromUser: Boolean)

        /**
         * Triggered when hyperfocal state changes.
         */
        fun onHyperfocalStateChanged(picker: FocusPicker?, isHyperfocalActive: Boolean, fromUser: Boolean)

        /**
         * Triggered when user starts touching this view.
         */
        fun onStartTrackingTouch(picker: FocusPicker?)

        /**
         * Triggered when user stops touching this view.
         */
        fun onStopTrackingTouch(picker: FocusPicker?)
    }

    /** X axis position of the focus text  */
    internal var textHorizontalPosition = Float.NaN
        private set

    /** Y axis position of the focus cursor  */
    internal val cursorPosition: Float
        get() = distance.cursorPositionFocus

    /**
     * Returns the number of dashes.
     */
    internal var numberOfDashes = 0
        private set

    /**
     * Returns the usable height of the picker.
     *
     *
     * Excludes the vertical padding.
     */
    internal var pickerHeight = 0
        private set

    /**
     * Returns the dash height + the dash gap.
     */
    internal val jumpBetweenEachDash: Float

    /**
     * Computes the inverse distance given its position on the picker.
     *
     * @param pixels The position on the picker (similar to [cursorPosition])
     */
    internal fun getInverseDistanceFromPixels(pixels: Float): Float {
        // Multiplies by 5: since the picker goes from 0 to 5 dioptres-1 height
        return MAX_INVERSE_DISTANCE * (pixels - paddingTop) / pickerHeight
    }

    /**
     * Given a diopter value, returns its Y position on the picker.
     *
     * Takes into account the top padding.
     */
    internal fun getPixelsFromInverseDistance(inverseDistance: Float): Float {
        // Multiplies by 5: since the picker goes from 0 to 5 dioptres-1 height
        return inverseDistance / MAX_INVERSE_DISTANCE * pickerHeight + paddingTop
    }

    /**
     * A touch on an enabled picker always turns hyperfocal off and reports that change as coming
     * from the user. It then slides the label to the right and fades the triangles out.
     */
    private fun startTouch() {
        if (isEnabled) {
            hyperfocal.set(true, false)
        }
        setTrackingInternal(true)
        changeListener?.onStartTrackingTouch(this)
        trackingAnimator.start()
        fadeAnimator.start()
    }

    private fun stopTouch() {
        setTrackingInternal(false)
        changeListener?.onStopTrackingTouch(this)
        // Reversing plays each animation back from its current point, so the label and triangles
        // return even if a touch ends mid-animation.
        trackingAnimator.reverse()
        fadeAnimator.reverse()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // If the height changed
        if (h != oldh) {
            // Compute new usable height
            pickerHeight = h - paddingTop - paddingBottom
            // Example: pickerHeight 400 and jumpBetweenEachDash 10 give 41. onDraw then places
            // indices 0 to 41, which is 42 dashes, spread evenly at 400/41 ≈ 9.76 px apart.
            numberOfDashes = (pickerHeight / jumpBetweenEachDash).toInt() + 1
            // Cached cursor pixels depend on pickerHeight, so they are recomputed whenever the
            // height changes.
            distance.updateCursors()
        }

        // If the width changed
        if (w != oldw) {
            // Dashes are laid out only in the width left of the right padding; Dash centres each
            // one on half of this width.
            pickerWidth = w - paddingRight
            dash.setParentWidth(pickerWidth.toFloat())
            textHorizontalPosition = pickerWidth * 0.5f
            // The label animates from the centre of the dash area to the middle of the right
            // padding, where paddingRight / 2 uses integer division.
            trackingAnimator.setFloatValues(textHorizontalPosition, (pickerWidth + paddingRight / 2).toFloat())
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Basic layout variables
        val textVerticalPosition: Float
        var distanceToCursor: Float

        // Draw dashes
        if (isHyperfocalActive && !distance.cursorPositionNear.isNaN()) {
            // In hyperfocal mode the label sits just below the near cursor instead of on the focus
            // cursor.
            textVerticalPosition = distance.cursorPositionNear + notDrawnAreaSurroundCursor + textVerticalOffset
            // Close area
            val closeAreaBottomInDashes: Int = (distance.inverseNear * (numberOfDashes - 1) / MAX_INVERSE_DISTANCE).toInt()
            // Every highlighted dash is drawn at the fixed non-tracking width.
            dash.setLengthMultiplier(maxDashWidthMultiplierWhenNotTracking)
            for (i in 0..closeAreaBottomInDashes) {
                // Rounding to whole pixels keeps each thin dash from blurring across two pixel
                // rows.
                dash.y = Math.rint((i.toFloat() / numberOfDashes * pickerHeight + paddingTop).toDouble()).toFloat()
                canvas.drawRect(dash, paintHF)
            }
            dash.setLengthMultiplier(1f)
            // Far area
            val farAreaLimit = distance.cursorPositionNear + notDrawnAreaSurroundCursor * 2
            for (i in closeAreaBottomInDashes + 1..numberOfDashes) {
                dash.y = Math.rint((i.toFloat() / numberOfDashes * pickerHeight + paddingTop).toDouble()).toFloat()
                if (dash.y < farAreaLimit) {
                    // Not drawn
                    continue
                }
                canvas.drawRect(dash, paintNormal)
            }
        } else {
            textVerticalPosition = distance.cursorPositionFocus + textVerticalOffset
            // Before any value is set, cursorPositionFocus is NaN, so every comparison below is
            // false except the isNaN check, and all dashes are drawn at normal length.
            for (i in 0..numberOfDashes) {
                dash.y = Math.rint((i.toFloat() / numberOfDashes * pickerHeight + paddingTop).toDouble()).toFloat()
                // Draw dash only if not under the cursor
                distanceToCursor = Math.abs(dash.y - distance.cursorPositionFocus)
                // Three bands by distance d from the cursor: hidden inside the inner radius,
                // normal outside the outer one, and tapered in between.
                if (distanceToCursor < notDrawnAreaSurroundCursor) {
                    // not drawn
                    continue
                } else if (distanceToCursor > normallyDrawnAreaSurroundCursor || distanceToCursor.isNaN()) {
                    // drawn normally
                    canvas.drawRect(dash, paintNormal)
                } else if (!distanceToCursor.isNaN()) {
                    // drawn "intelligently"
                    val multiplier: Float = maxDashWidthMultiplier - dashTrackingSlope * (distanceToCursor - notDrawnAreaSurroundCursor)
                    // Example with gap g while tracking: at d = 5.25g the multiplier is 3.5 − (2.5
                    // / 5.5g) × 2.75g = 2.25. Without tracking the value starts at 2.5 and reaches
                    // the floor of 1 sooner, because the slope is built from the tracking maximum.
                    dash.setLengthMultiplier(kotlin.math.max(multiplier, 1f))
                    canvas.drawRect(dash, paintNormal)
                    // The single shared Dash must be reset, or the next dash would keep this
                    // length.
                    dash.setLengthMultiplier(1f)
                }
            }
        }
        // Draw left triangle
        canvas.save()
        // Each triangle's shadow is drawn shadowOffset lower first, then the canvas moves back up
        // so the triangle covers it. The triangles mark the focus cursor even in hyperfocal mode.
        canvas.translate(trianglePadding, distance.cursorPositionFocus + shadowOffset)
        canvas.drawPath(leftTrianglePath, paintTriangleShadow)
        canvas.translate(0f, -shadowOffset)
        canvas.drawPath(leftTrianglePath, paintTriangle)
        canvas.restore()

        // Draw right triangle
        canvas.save()
        // The right path points leftward from its origin, so anchoring it at pickerWidth −
        // trianglePadding mirrors the left triangle inside the dash area.
        canvas.translate(pickerWidth - trianglePadding, distance.cursorPositionFocus + shadowOffset)
        canvas.drawPath(rightTrianglePath, paintTriangleShadow)
        canvas.translate(0f, -shadowOffset)
        canvas.drawPath(rightTrianglePath, paintTriangle)
        canvas.restore()

        // Draw focus text
        canvas.drawText(distance.text, textHorizontalPosition, textVerticalPosition + shadowOffset, paintTextShadow)
        // Drawn after the offset shadow so the label sits on top of it.
        canvas.drawText(distance.text, textHorizontalPosition, textVerticalPosition, paintText)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The result of the base class is ignored; returning true keeps this view receiving the
        // rest of the gesture.
        super.onTouchEvent(event)
        when (event.actionMasked) {
            // Per Android's touch rules, returning false on a down in the right padding means the
            // rest of that gesture is never delivered here.
            MotionEvent.ACTION_DOWN -> {
                // Avoid out of bounds touches (from bottom/right)
                if (event.x >= pickerWidth) return false
                startTouch()
                distance.setCursorY(event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                distance.setCursorY(event.y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopTouch()
            }
        }
        return true
    }

    /**
     * Toggles the hyperfocal state.
     */
    fun toggleHyperfocal() {
        // On an enabled picker, toggling always notifies the listener as a user change.
        if (!isEnabled) return
        hyperfocal.toggleState(true)
    }

    /**
     * Goes to the macro value. Turns hyperfocal off. Won't do anything, if the view is disabled.
     */
    fun goToMacro() {
        if (!isEnabled) return
        // Hyperfocal is turned off before the move, so the label shows the focus value. Example: 5
        // converts to 1/5 m, shown as "20 cm" in metric.
        hyperfocal.set(true, false)
        distance.set(true, MAX_INVERSE_DISTANCE)
    }

    companion object {
        /**
         * Bottom of the scale; both pixel conversions scale by this value linearly.
         */
        private const val MAX_INVERSE_DISTANCE = 5f
        /**
         * Multiplies the dash gap to give the hidden radius around the cursor.
         */
        private const val GAP_TO_DASH_MULTIPLIER = 2.5f
        /**
         * Multiplies the dash gap to give the outer edge of the tapered band.
         */
        private const val SOFT_DRAW_TO_DASH_MULTIPLIER = 8f
    }

    init {
        // Get custom attrs
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.FocusPicker, defStyleAttr, defStyleRes)
        val maxDashLengthRatioToWidthIfNotHighlighted = attributes.getFloat(R.styleable.FocusPicker_dashLengthRatio, .1f)
        val textSize = attributes.getDimension(R.styleable.FocusPicker_pickerTextSize, 20f)

        // Get dimensions
        val strokeWidth = resources.getDimension(R.dimen.focus_picker_stroke_width)
        val dashHeight = resources.getDimension(R.dimen.focus_picker_dash_height)
        // Right padding is the space the total picker width leaves beyond the dash area, which is
        // also where the tracking label slides.
        val paddingRight = resources.getDimension(R.dimen.focus_picker_width) - resources.getDimension(R.dimen.focus_picker_dash_area_width)
        val paddingVertical = resources.getDimension(R.dimen.focus_picker_padding_vertical)
        val gapBetweenDashes = resources.getDimension(R.dimen.focus_picker_dash_gap)
        val triangleWidth = resources.getDimension(R.dimen.focus_picker_triangle_width)
        val triangleHalfHeight = resources.getDimension(R.dimen.focus_picker_triangle_height) * .5f

        // Dependent-dimensions
        setPadding(0, paddingVertical.toInt(), paddingRight.toInt(), paddingVertical.toInt())
        trianglePadding = resources.getDimension(R.dimen.focus_picker_triangle_padding)
        shadowOffset = resources.getDimension(R.dimen.focus_picker_shadow_offset)
        jumpBetweenEachDash = dashHeight + gapBetweenDashes
        notDrawnAreaSurroundCursor = gapBetweenDashes * GAP_TO_DASH_MULTIPLIER
        normallyDrawnAreaSurroundCursor = gapBetweenDashes * SOFT_DRAW_TO_DASH_MULTIPLIER
        maxDashWidthMultiplierWhenTracking = 3.5f
        maxDashWidthMultiplierWhenNotTracking = 2.5f
        // Must follow the two radius assignments above, since the slope spans exactly that band.
        dashTrackingSlope = (maxDashWidthMultiplierWhenTracking - 1) / (normallyDrawnAreaSurroundCursor - notDrawnAreaSurroundCursor)

        // Text
        paintText = Paint()
        paintText.style = Paint.Style.FILL_AND_STROKE
        paintText.color = ContextCompat.getColor(context, R.color.focus_picker_highlight)
        paintText.textSize = textSize
        paintText.strokeWidth = strokeWidth
        paintText.textAlign = Paint.Align.CENTER
        paintText.flags = Paint.ANTI_ALIAS_FLAG
        // Copying the configured text paint gives the shadow the same size, stroke and alignment;
        // only its colour and alpha change, to 3/8 of the text's alpha.
        paintTextShadow = Paint(paintText /* for default values */)
        paintTextShadow.color = Color.BLACK
        paintTextShadow.alpha = paintText.alpha * 3 / 8
        val fontMetrics = paintText.fontMetrics
        // Ascent is negative, so this offset moves the baseline down by half the glyph height and
        // centres the text on the given y. For example, ascent −18 and descent 5 give 6.5.
        textVerticalOffset = (fontMetrics.ascent + fontMetrics.descent) * -.5f /* Move to middle */
        trackingAnimator = ValueAnimator()
        trackingAnimator.duration = 120
        // Each frame moves the label horizontally and requests a redraw; the start and end values
        // come from onSizeChanged.
        trackingAnimator.addUpdateListener { animation: ValueAnimator ->
            textHorizontalPosition = (animation.animatedValue as Float)
            invalidate()
        }

        // Triangles
        leftTrianglePath.lineTo(0f, -triangleHalfHeight)
        leftTrianglePath.lineTo(triangleWidth, 0f)
        leftTrianglePath.lineTo(0f, triangleHalfHeight)
        leftTrianglePath.close()
        rightTrianglePath.lineTo(0f, -triangleHalfHeight)
        rightTrianglePath.lineTo(-triangleWidth, 0f)
        rightTrianglePath.lineTo(0f, triangleHalfHeight)
        rightTrianglePath.close()
        // Copied after the text paints are set up, so the triangles share their colour,
        // anti-aliasing and shadow alpha.
        paintTriangle = Paint(paintText /* for default values */)
        paintTriangleShadow = Paint(paintTextShadow /* for default values */)
        // Playing forward fades the triangles from opaque to invisible; reverse in stopTouch fades
        // them back in.
        fadeAnimator = ValueAnimator.ofInt(255, 0)
        fadeAnimator.duration = 70
        fadeAnimator.addUpdateListener { animation: ValueAnimator ->
            paintTriangle.alpha = (animation.animatedValue as Int)
            // Keeps the shadow at the same 3/8 ratio to the triangle that the text shadow uses.
            paintTriangleShadow.alpha = paintTriangle.alpha * 3 / 8
            invalidate()
        }

        // Dashes
        dash = Dash(dashHeight, maxDashLengthRatioToWidthIfNotHighlighted)
        paintNormal = Paint()
        paintNormal.style = Paint.Style.FILL
        paintNormal.color = Color.WHITE
        paintNormal.strokeWidth = strokeWidth
        paintNormal.flags = Paint.ANTI_ALIAS_FLAG
        // Copies the normal dash paint and changes only its colour, for dashes in the hyperfocal
        // near-to-infinity zone.
        paintHF = Paint(paintNormal)
        paintHF.color = ContextCompat.getColor(context, R.color.focus_picker_highlight)

        // Recourse to setter to prevent duplicate code
        setTrackingInternal(false)

        // Recycle the TypedArray
        attributes.recycle()
    }
}
