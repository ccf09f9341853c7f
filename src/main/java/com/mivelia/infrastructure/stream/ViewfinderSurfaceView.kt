/*
 * Draws each frame rotated about the view centre by the view's rotation, scaled to fit inside the
 * view with its aspect ratio kept, and centred.
 */
package com.mivelia.infrastructure.stream

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet

/**
 * This surface view is aimed to render the frames on the canvas
 */
class ViewfinderSurfaceView @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null, defStyle: Int = 0)
    : FrameSurfaceView(context, attrs, defStyle) {

    override fun drawCanvas(canvas: Canvas, bitmap: Bitmap) {
        // save and restore keep the rotation from carrying over into later drawing on this canvas.
        canvas.save()
        canvas.rotate(rotation, 0.5f * width, 0.5f * height)
        val ratio = bitmap.width.toFloat() / bitmap.height
        val ratioHd = width.toFloat() / height
        val canvasWidth: Int
        val canvasHeight: Int
        val canvasX: Int
        val canvasY: Int
        // Example: a 1920x1080 bitmap (1.78) in a 1000x1000 view (1.0) takes the else branch and
        // is drawn at 1000x562 with a y offset of 219.
        if (ratioHd >= ratio) {
            canvasWidth = (height * ratio).toInt()
            canvasHeight = height
            canvasX = (width - canvasWidth) / 2
            canvasY = 0
        } else {
            canvasWidth = width
            canvasHeight = (width / ratio).toInt()
            canvasX = 0
            canvasY = (height - canvasHeight) / 2
        }

        canvas.drawBitmap(bitmap, null, Rect(canvasX, canvasY,
                canvasWidth + canvasX, canvasHeight + canvasY), null)
        canvas.restore()
    }

}
