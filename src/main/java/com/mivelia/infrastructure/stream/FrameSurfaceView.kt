package com.mivelia.infrastructure.stream

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/**
 * This is an abstract class for custom surface. It uses a surface holder for rendering the bitmap
 * @param context Context
 * @param attrs Attribute set
 * @param defStyle Default StyleAttr
 */
abstract class FrameSurfaceView(context: Context, attrs: AttributeSet?,
        defStyle: Int) : SurfaceView(context, attrs, defStyle), SurfaceHolder.Callback {

    var callback: SurfaceHolder.Callback? = null
    /**
     * Set true only in surfaceChanged and false in surfaceDestroyed, so drawFrame draws only
     * between the first size change and destruction.
     */
    var isSurfaceValid = false
        private set

    init {
        holder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        synchronized(this) {
            holder.setFormat(PixelFormat.RGBA_8888)
            callback?.surfaceCreated(holder)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int,
            width: Int, height: Int) {
        synchronized(this) {
            isSurfaceValid = true
            callback?.surfaceChanged(holder, format, width, height)
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        synchronized(this) {
            isSurfaceValid = false
            callback?.surfaceDestroyed(holder)
        }
    }

    /**
     * This function will draw a bitmap onto the canvas
     * @param bitmap The bitmap to be rendered
     */
    fun drawFrame(bitmap: Bitmap?) {
        if (bitmap != null) {
            // This is the same monitor the surface callbacks hold, so surfaceDestroyed waits until
            // a frame that is locked and being drawn has been posted.
            synchronized(this) {
                if (isSurfaceValid) {
                    val canvas = holder.lockCanvas()
                    // lockCanvas can return null; that frame is then dropped without posting.
                    if (canvas != null) {
                        drawCanvas(canvas, bitmap)
                        holder.unlockCanvasAndPost(canvas)
                    }
                }
            }
        }
    }

    /**
     * Draw a bitmap onto the canvas
     * @param canvas The canvas where to draw the bitmap
     * @param bitmap The bitmap to be rendered
     */
    protected abstract fun drawCanvas(canvas: Canvas, bitmap: Bitmap)
}
