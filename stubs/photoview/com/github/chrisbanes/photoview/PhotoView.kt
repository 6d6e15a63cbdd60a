// Replacement for PhotoView: an ImageView that zooms with a pinch or a double tap and pans when zoomed, written from the app's calls.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private val zoomMatrix = Matrix()
    private var zoom = 1f
    /** The scale type set by the app, kept while the view draws through its own matrix. */
    private var baseScaleType: ScaleType? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoomBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent) = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            if (zoom > 1f) resetZoom() else zoomBy(2f, e.x, e.y)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, dx: Float, dy: Float): Boolean {
            if (zoom <= 1f) return false
            zoomMatrix.postTranslate(-dx, -dy)
            applyZoom()
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        // While zoomed the drag pans the image instead of paging a parent ViewPager.
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f)
        return true
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        if (baseScaleType != null) resetZoom()
    }

    private fun zoomBy(factor: Float, focusX: Float, focusY: Float) {
        if (drawable == null) return
        if (baseScaleType == null) {
            zoomMatrix.set(imageMatrix)
            baseScaleType = scaleType
            super.setScaleType(ScaleType.MATRIX)
        }
        val target = (zoom * factor).coerceIn(1f, MAX_ZOOM)
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY)
        zoom = target
        if (zoom <= 1f) resetZoom() else applyZoom()
    }

    /** Keeps the image centred where it is smaller than the view and edge to edge where larger. */
    private fun applyZoom() {
        val d = drawable ?: return
        val r = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        zoomMatrix.mapRect(r)
        zoomMatrix.postTranslate(shift(r.left, r.right, width.toFloat()), shift(r.top, r.bottom, height.toFloat()))
        imageMatrix = zoomMatrix
    }

    private fun shift(start: Float, end: Float, size: Float) = when {
        end - start <= size -> (size - (end - start)) / 2 - start
        start > 0 -> -start
        end < size -> size - end
        else -> 0f
    }

    private fun resetZoom() {
        val type = baseScaleType ?: return
        baseScaleType = null
        zoom = 1f
        zoomMatrix.reset()
        super.setScaleType(type)
    }

    private companion object {
        const val MAX_ZOOM = 3f
    }
}
