/*
 * Maps sizes and rectangles between an image's unrotated frame and its frame rotated by
 * rotationAngle.
 */
package com.mivelia.one.presentation.gallery.mediascreen.pictureview

import android.graphics.Rect

class PictureTransform {

    /**
     * Only 90, 180 and 270 change the mapping; any other value behaves like 0.
     */
    var rotationAngle = 0

    fun mapWidth(width: Int, height: Int) = if (rotationAngle == 90 || rotationAngle == 270) height else width

    fun mapHeight(width: Int, height: Int) = if (rotationAngle == 90 || rotationAngle == 270) width else height

    /**
     * Example at 90 with width 100: rect (10,20,30,40) maps to (20,70,40,90).
     */
    fun mapRectInverse(rect: Rect, width: Int, height: Int): Rect {
        return when (rotationAngle) {
            90 -> Rect(rect.top, width - rect.right, rect.bottom, width - rect.left)
            180 -> Rect(width - rect.right, height - rect.bottom, width - rect.left, height - rect.top)
            270 -> Rect(height - rect.bottom, rect.left, height - rect.top, rect.right)
            else -> Rect(rect)
        }
    }
}
