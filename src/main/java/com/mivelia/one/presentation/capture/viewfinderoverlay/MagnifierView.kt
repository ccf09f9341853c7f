package com.mivelia.one.presentation.capture.viewfinderoverlay

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.mivelia.infrastructure.stream.FrameSurfaceView
import com.mivelia.one.R
import com.mivelia.one.presentation.utils.CenteredRect
import com.mivelia.one.presentation.utils.RestartableCountdownTimer

/**
 * Software magnifier.
 *
 * This [View] positions itself as a magnifier. Draggable and fading. The
 * [isVisible] modifier shows or hides the magnifier with a fading animation.
 * [isUsed] should be updated to reflect whether the user is interacting with
 * the magnifier. When used, the magnifier display will not be reset.
 */
class MagnifierView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameSurfaceView(context, attrs, defStyleAttr) {

    companion object {
        // Animation duration (in millis).
        private const val ANIMATION_DURATION = 70L

        // Delay before hiding the magnifier once it is no longer used (in millis).
        private const val HIDE_DELAY = 1000L
    }

    // Source size.
    private val normalSize = resources.getDimension(R.dimen.magnifier_normal_size)
    /**
     * Source side = destination side × 1.5 / density, so magnification is density / 1.5. At
     * density 3.0 the source is half the destination size, giving 2× enlargement.
     */
    private val inverseDensity = 1.5f / Resources.getSystem().displayMetrics.density

    // Source rectangle in bitmap coordinates.
    private val source = CenteredRect(normalSize * inverseDensity)

    // Destination rectangle in view coordinates.
    val destination = CenteredRect(normalSize)

    /** @suppress */
    private val flippedSourceRectF = RectF()

    /** @suppress */
    private
    val flippedSourceRect = Rect()

    /** @suppress */
    private val sourceMatrix = Matrix()

    /** @suppress */
    private val destinationRectF = RectF()

    // Offset of the touch position from the magnifier center.
    private val touch = PointF(Float.NaN, Float.NaN)

    /** True to enable magnifier. */
    var isOverlayAllowed = true
        set(isOverlayAllowed) {
            if (isOverlayAllowed == field) {
                return
            }

            field = isOverlayAllowed

            if (isOverlayAllowed) {
                if (isVisible) {
                    visibility = View.VISIBLE
                }
            } else {
                // Disallowing hides at once, without fading. Re-allowing restores visibility only
                // if isVisible is still true.
                visibility = View.GONE
            }
        }

    /** True to show the magnifier. */
    var isVisible = false
        private set(isVisible) {
            if (isVisible == field) {
                return
            }

            field = isVisible

            if (isVisible) {
                // fadeAnimator runs alpha 255→0, so showing plays it in reverse (0→255) and hiding
                // plays it forward. The paints start at alpha 0 to match the hidden state.
                fadeAnimator.reverse()
            } else {
                fadeAnimator.start()
            }
        }

    /** Local paints. */
    private val paintBitmap = Paint().apply { alpha = 0 }
    private val paintBorder = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = resources.getDimension(R.dimen.magnifier_border)
        flags = Paint.ANTI_ALIAS_FLAG
        alpha = 0
    }

    private var isTracking = false
    private var isManualFocusing = false
    private var isUsed = false

    // Set animation.
    private val enlargementAnimator = ValueAnimator.ofFloat(
        normalSize, normalSize + resources.getDimension(R.dimen.magnifier_enlarged)
    ).apply {
        duration = ANIMATION_DURATION

        addUpdateListener {
            // Source and destination scale together, so magnification stays constant during
            // enlargement.
            source.setSize(it.animatedValue as Float * inverseDensity)
            destination.setSize(it.animatedValue as Float)
        }
    }

    /**
     * Hides the magnifier HIDE_DELAY (1000 ms) after use ends. The interval equals the duration, so
     * onFinish is the only relevant callback.
     */
    private val hideTimer = object : RestartableCountdownTimer(HIDE_DELAY, HIDE_DELAY) {

        override fun onFinish() {
            isVisible = false
        }
    }

    // Hide animation.
    private val fadeAnimator = ValueAnimator.ofInt(255, 0).apply {
        duration = ANIMATION_DURATION

        addUpdateListener {
            paintBitmap.alpha = it.animatedValue as Int
            paintBorder.alpha = it.animatedValue as Int
        }

        addListener(object : Animator.AnimatorListener {

            override fun onAnimationStart(animator: Animator) {
                // This also fires on reverse(), so the view becomes VISIBLE as a fade-in starts,
                // but only while the overlay is allowed.
                if (isVisible and isOverlayAllowed) {
                    visibility = View.VISIBLE
                }
            }

            // GONE is applied only once a fade-out completes. If the view is shown again mid-fade,
            // isVisible is true and it stays visible.
            override fun onAnimationEnd(animator: Animator) {
                if (isVisible.not()) {
                    visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animator: Animator) {
                // Do nothing.
            }

            override fun onAnimationRepeat(animator: Animator) {
                // Do nothing.
            }
        })
    }

    init {
        // Initialize surface.
        setZOrderMediaOverlay(true)
    }

    /** Set whether the user is focusing manually. */
    fun setManualFocusing(isManualFocusing: Boolean) {
        this.isManualFocusing = isManualFocusing
        // Use is tracking OR manual focusing, so either one keeps the magnifier shown.
        setUsed(isTracking or isManualFocusing)
    }

    /** Set whether the user is interacting with the magnifier. */
    private fun setTracking(isTracking: Boolean) {
        this.isTracking = isTracking
        setUsed(isTracking or isManualFocusing)
    }

    /** Set whether the magnifier overlay is used or not. */
    private fun setUsed(isUsed: Boolean) {
        // Repeated calls with the same state return early, so they neither restart the timer nor
        // refire the fade.
        if (isUsed == this.isUsed) {
            return
        }

        this.isUsed = isUsed

        if (isUsed) {
            // Cancelled so the magnifier cannot fade out while in use.
            hideTimer.cancel()
            isVisible = true
        } else {
            hideTimer.restart()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Center the magnifier.
        destination.center.x = w * 0.5f
        // Any resize recenters the magnifier and discards a dragged position.
        destination.center.y = h * 0.5f
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Touches outside the magnifier return false so they reach views underneath.
                if (destination.contains(PointF(event.x, event.y)).not()) {
                    return false
                }

                setTracking(true)
                enlargementAnimator.start()

                // The grab offset keeps the touched point under the finger while dragging, instead
                // of snapping the center to it.
                touch.set(event.x - destination.center.x, event.y - destination.center.y)
            }

            MotionEvent.ACTION_MOVE -> {
                if (isTracking.not()) {
                    return false
                }

                // Set the magnifier position.
                val halfSize = normalSize * 0.5f

                // Clamped with half the normal size, so an enlarged magnifier can overhang the
                // edges by up to half of magnifier_enlarged. coerceIn throws if the view is
                // smaller than normalSize.
                destination.center.x = (event.x - touch.x).coerceIn(halfSize, width - halfSize)
                destination.center.y = (event.y - touch.y).coerceIn(halfSize, height - halfSize)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isTracking.not()) {
                    return false
                }

                setTracking(false)
                enlargementAnimator.reverse()

                // NaN marks that no drag is in progress.
                touch.set(Float.NaN, Float.NaN)
            }

            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_POINTER_DOWN ->
                // Do nothing.
                true
        }

        return true
    }

    override fun drawCanvas(canvas: Canvas, bitmap: Bitmap) {
        // Clear the canvas for transparency.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Convert the viewport center.
        source.center.x = destination.center.x * bitmap.width / width
        // View to bitmap coordinates, e.g. x 540 in a 1080-wide view over a 540-wide bitmap gives
        // 270.
        source.center.y = destination.center.y * bitmap.height / height

        // Extract rectangles.
        source.export(flippedSourceRectF)
        destination.export(destinationRectF)

        // Flip the source.
        sourceMatrix.setRotate(rotation, bitmap.width * 0.5f, bitmap.height * 0.5f)
        // mapRect gives the axis-aligned bounds of the rotated rectangle, which are exact only for
        // multiples of 90°.
        sourceMatrix.mapRect(flippedSourceRectF)

        // drawBitmap takes the source as an integer Rect.
        flippedSourceRectF.round(flippedSourceRect)

        // Save the previous state.
        canvas.save()

        // Rotate the canvas.
        canvas.rotate(rotation, destination.center.x, destination.center.y)

        // Do a magnifier.
        canvas.drawBitmap(bitmap, flippedSourceRect, destinationRectF, paintBitmap)

        // Restore the canvas.
        canvas.restore()

        // Draw a border.
        canvas.drawRect(destinationRectF, paintBorder)
    }

    /** Sets the magnifier back to the center of the surface. */
    fun resetToCenter() {
        // Before layout, width and height are 0, so this puts the center at the origin until
        // onSizeChanged recenters it.
        destination.center.x = width * 0.5f
        destination.center.y = height * 0.5f
    }
}
