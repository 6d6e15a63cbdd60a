/*
 * Draws letter headers for a RecyclerView of Country rows. getItemOffsets opens a 28dp gap above
 * each row that starts a new section, and onDraw fills those gaps with headers. onDrawOver pins
 * the top row's letter over the list. isFirst compares each row's getSection with the row before
 * it, reading the list on every call.
 */
package com.mitanix.dx.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mitanix.dx.model.Country

/**
 * Letter headers over an alphabetical list: a header above the first row of each letter, and the
 * current letter pinned at the top. [list] is read at draw time, so rows added to it later count.
 */
class SectionItemDecoration(context: Context, private val list: List<Country>) : RecyclerView.ItemDecoration() {
    private val density = context.resources.displayMetrics.density
    private val height = (28 * density).toInt()
    private val bgPaint = Paint().apply { color = Color.parseColor("#F2F2F2") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#666666")
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics)
    }

    /**
     * Out-of-range positions give null, including RecyclerView.NO_POSITION (-1).
     */
    private fun section(position: Int) = list.getOrNull(position)?.getSection()

    /**
     * Position 0 starts a section whenever it has one; for example, sections A, A, B make
     * positions 0 and 2 the first rows.
     */
    private fun isFirst(position: Int) = section(position) != null && (position == 0 || section(position) != section(position - 1))

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, if (isFirst(parent.getChildAdapterPosition(view))) height else 0, 0, 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (isFirst(position)) drawHeader(c, parent, child.top - height, section(position)!!)
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val first = parent.getChildAt(0) ?: return
        val position = parent.getChildAdapterPosition(first)
        val section = section(position) ?: return
        // The pinned header is pushed up by the next letter's header.
        val next = parent.getChildAt(1)
        // When the next row starts a section and its header's top (next.top - height) comes within
        // one header of the top, the pinned header moves up with it; for example, height 84 and
        // next.top 120 give top -48.
        val top = if (next != null && isFirst(position + 1) && next.top - height < height) next.top - 2 * height else 0
        drawHeader(c, parent, Math.min(0, top), section)
    }

    private fun drawHeader(c: Canvas, parent: RecyclerView, top: Int, section: String) {
        c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), (top + height).toFloat(), bgPaint)
        val baseline = top + (height - textPaint.descent() - textPaint.ascent()) / 2
        c.drawText(section, parent.paddingLeft + 16 * density, baseline, textPaint)
    }
}
