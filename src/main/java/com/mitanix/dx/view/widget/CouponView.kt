package com.mitanix.dx.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A coupon ticket: a container whose background and children are cut by a round notch in the
 * middle of each side.
 */
class CouponView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val radius = 6 * context.resources.displayMetrics.density
    private val shape = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shape.reset()
        shape.fillType = Path.FillType.EVEN_ODD
        shape.addRect(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CW)
        shape.addCircle(0f, h / 2f, radius, Path.Direction.CW)
        shape.addCircle(w.toFloat(), h / 2f, radius, Path.Direction.CW)
    }

    override fun draw(canvas: Canvas) {
        val count = canvas.save()
        canvas.clipPath(shape)
        super.draw(canvas)
        canvas.restoreToCount(count)
    }
}
