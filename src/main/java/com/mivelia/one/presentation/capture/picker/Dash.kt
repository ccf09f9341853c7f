package com.mivelia.one.presentation.capture.picker

import android.graphics.RectF

/**
 * Class representing one of the dashes on the picker.
 *
 *
 * This class extends standard [RectF] so it can be drawn directly and benefit of the convenient [RectF.centerY] accessor.
 */
class Dash(height: Float, private val WIDTH_FACTOR: Float) : RectF(Float.NaN, Float.NaN, Float.NaN, Float.NaN) {
    private var halfParentWidth = Float.NaN
    private var lengthMultiplier = 1f
    private val halfHeight: Float
    fun setParentWidth(parentWidth: Float) {
        setHalfParentWidth(parentWidth / 2f)
    }

    private fun setHalfParentWidth(halfParentWidth: Float) {
        this.halfParentWidth = halfParentWidth
        updateLength()
    }

    fun setLengthMultiplier(lengthMultiplier: Float) {
        this.lengthMultiplier = lengthMultiplier
        updateLength()
    }

    /**
     * The dash stays centred on the parent's midpoint, and length is its half-extent. For example,
     * width 200, factor 0.1 and multiplier 1 give a span of 90..110. Until setParentWidth runs,
     * left and right stay NaN.
     */
    private fun updateLength() {
        val length = halfParentWidth * WIDTH_FACTOR * lengthMultiplier
        left = halfParentWidth - length
        right = halfParentWidth + length
    }

    /**
     * Top and bottom are set symmetrically, so reading y back through centerY returns the value
     * set.
     */
    var y: Float
        get() = centerY()
        set(y) {
            top = y - halfHeight
            bottom = y + halfHeight
        }

    init {
        halfHeight = height / 2f
    }
}
