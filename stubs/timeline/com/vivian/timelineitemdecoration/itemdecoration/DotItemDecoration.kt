// Replacement for TimeLineItemDecoration DotItemDecoration: draws a time line with one dot per item, written from the app's calls.
package com.vivian.timelineitemdecoration.itemdecoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import java.util.WeakHashMap

/**
 * A vertical line with a dot beside each item. With one column the line runs on the left; with two
 * or more columns (grid or staggered) it runs down the middle between the first two columns.
 * Sizes are in dp, the text size in sp.
 */
class DotItemDecoration private constructor(b: Builder) : RecyclerView.ItemDecoration() {
    private val density = b.context.resources.displayMetrics.density
    private val topDistance = b.topDistance * density
    private val itemInterval = b.itemInterval * density
    private val paddingLeft = b.itemPaddingLeft * density
    private val paddingRight = b.itemPaddingRight * density
    private val dotRadius = b.dotRadius * density
    private val dotPaddingTop = b.dotPaddingTop * density
    private val dotInCenter = b.dotInCenter
    private val dotPaddingText = b.dotPaddingText * density
    private val bottomDistance = b.bottomDistance * density
    private val endText = b.endText
    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = b.dotColor }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = b.lineColor; strokeWidth = b.lineWidth * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = b.textColor
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.textSize, b.context.resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
    private val lineColumn = paddingLeft + 2 * dotRadius + paddingRight
    private val spanIndexes = WeakHashMap<View, Int>()
    private var spanIndexListener: SpanIndexListener? = null

    fun setSpanIndexListener(listener: SpanIndexListener) {
        spanIndexListener = listener
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val spans = spanCount(parent)
        val span = spanIndex(view)
        if (spanIndexes.put(view, span) != span) spanIndexListener?.onSpanIndexChange(view, span)
        when {
            spans == 1 -> outRect.left = lineColumn.toInt()
            span == 0 -> outRect.right = (lineColumn / 2).toInt()
            span == 1 -> outRect.left = (lineColumn / 2).toInt()
        }
        outRect.top = (if (position < spans) topDistance else itemInterval).toInt()
        if (position >= state.itemCount - spans) outRect.bottom = bottomDistance.toInt()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.childCount == 0) return
        val x = if (spanCount(parent) == 1) parent.paddingLeft + paddingLeft + dotRadius
        else parent.paddingLeft + (parent.width - parent.paddingLeft - parent.paddingRight) / 2f
        var top = parent.paddingTop.toFloat()
        var bottom = (parent.height - parent.paddingBottom).toFloat()
        var lastBottom = -1f
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val y = if (dotInCenter) (child.top + child.bottom) / 2f else child.top + dotPaddingTop + dotRadius
            if (position == 0) top = y
            if (position == state.itemCount - 1) lastBottom = child.bottom.toFloat()
            c.drawCircle(x, y, dotRadius, dotPaint)
        }
        if (lastBottom >= 0) bottom = lastBottom + dotPaddingText
        c.drawLine(x, top, x, bottom, linePaint)
        if (lastBottom >= 0 && endText.isNotEmpty()) {
            val textX = maxOf(x, textPaint.measureText(endText) / 2 + parent.paddingLeft)
            c.drawText(endText, textX, bottom + dotPaddingText + textPaint.textSize, textPaint)
        }
    }

    private fun spanCount(parent: RecyclerView) = when (val lm = parent.layoutManager) {
        is GridLayoutManager -> lm.spanCount
        is StaggeredGridLayoutManager -> lm.spanCount
        else -> 1
    }

    private fun spanIndex(view: View) = when (val lp = view.layoutParams) {
        is GridLayoutManager.LayoutParams -> lp.spanIndex
        is StaggeredGridLayoutManager.LayoutParams -> lp.spanIndex
        else -> 0
    }

    class Builder(internal val context: Context) {
        internal var topDistance = 0f
        internal var itemInterval = 0f
        internal var itemPaddingLeft = 0f
        internal var itemPaddingRight = 0f
        internal var dotColor = Color.BLUE
        internal var dotRadius = 4
        internal var dotPaddingTop = 0
        internal var dotInCenter = false
        internal var lineColor = Color.BLUE
        internal var lineWidth = 1f
        internal var endText = ""
        internal var textColor = Color.BLUE
        internal var textSize = 10f
        internal var dotPaddingText = 0f
        internal var bottomDistance = 0f

        /** Only vertical lists (1) are drawn. */
        fun setOrientation(orientation: Int) = this
        /** Only style 0 exists: dots drawn as filled circles. */
        fun setItemStyle(style: Int) = this
        fun setTopDistance(dp: Float) = apply { topDistance = dp }
        fun setItemInterVal(dp: Float) = apply { itemInterval = dp }
        fun setItemPaddingLeft(dp: Float) = apply { itemPaddingLeft = dp }
        fun setItemPaddingRight(dp: Float) = apply { itemPaddingRight = dp }
        fun setDotColor(color: Int) = apply { dotColor = color }
        fun setDotRadius(dp: Int) = apply { dotRadius = dp }
        fun setDotPaddingTop(dp: Int) = apply { dotPaddingTop = dp }
        fun setDotInItemOrientationCenter(center: Boolean) = apply { dotInCenter = center }
        fun setLineColor(color: Int) = apply { lineColor = color }
        fun setLineWidth(dp: Float) = apply { lineWidth = dp }
        fun setEndText(text: String) = apply { endText = text }
        fun setTextColor(color: Int) = apply { textColor = color }
        fun setTextSize(sp: Float) = apply { textSize = sp }
        fun setDotPaddingText(dp: Float) = apply { dotPaddingText = dp }
        fun setBottomDistance(dp: Float) = apply { bottomDistance = dp }
        fun create() = DotItemDecoration(this)
    }
}
