/*
 * Rectangle stored as a movable center plus width and height, exported as edges or hit-tested
 * against a point.
 */
package com.mivelia.one.presentation.utils

import android.graphics.PointF
import android.graphics.RectF
import kotlin.math.abs

class CenteredRect(x: Float, y: Float, width: Float, height: Float) {

    /**
     * The center starts as NaN here, so it must be set before export or contains give useful
     * results.
     */
    constructor(width: Float, height: Float) : this(Float.NaN, Float.NaN, width, height)

    constructor(size: Float) : this(size, size)

    private var width = width
    private var height = height

    val center = Center(x, y)

    fun setSize(widthAndHeight: Float) {
        width = widthAndHeight
        height = widthAndHeight
    }

    /**
     * Example: size 10 centered at (5,5) writes (0,0,10,10).
     */
    fun export(out: RectF) {
        val halfWidth = width * 0.5f
        val halfHeight = height * 0.5f
        out.set(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight)
    }

    /**
     * Edges count as inside; a NaN center always returns false.
     */
    fun contains(point: PointF): Boolean {
        return abs(point.x - center.x) <= width * 0.5f &&
                abs(point.y - center.y) <= height * 0.5f
    }

    inner class Center(var x: Float, var y: Float)
}
