/*
 * Draws 27 labels, A to Z then #, in equal rows down the view and turns touches into row indexes.
 * Each press or drag onto a new row updates the overlay text and calls the listener once; lifting
 * the finger hides the overlay. The setters return the bar so calls can be chained.
 */
package com.mitanix.dx.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * A vertical A-Z and # index. Touching a letter shows it in the overlay view and reports it.
 */
class SideIndexBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnIndexTouchedChangedListener {
        fun onIndexChanged(section: String, position: Int)
    }

    private val indexes = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12f, context.resources.displayMetrics)
    }
    private var navigationBarHeight = 0
    private var overlay: TextView? = null
    private var listener: OnIndexTouchedChangedListener? = null
    private var current = -1

    /**
     * Divides the height left after padding and navigationBarHeight among the labels, counting
     * that height as at least 1 px; for example, 540 px gives 20 px per row.
     */
    private val itemHeight: Float
        get() = Math.max(1, height - paddingTop - paddingBottom - navigationBarHeight).toFloat() / indexes.size

    fun setNavigationBarHeight(height: Int): SideIndexBar {
        navigationBarHeight = height
        invalidate()
        return this
    }

    fun setOverlayTextView(textView: TextView): SideIndexBar {
        overlay = textView
        return this
    }

    fun setOnIndexChangedListener(listener: OnIndexTouchedChangedListener): SideIndexBar {
        this.listener = listener
        return this
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        indexes.forEachIndexed { i, s ->
            val y = paddingTop + itemHeight * i + (itemHeight - paint.descent() - paint.ascent()) / 2
            canvas.drawText(s, width / 2f, y, paint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                // Touches above or below the labels clamp to A or #; for example, y 45 with
                // padding 5 and 20 px rows gives index 2.
                val index = ((event.y - paddingTop) / itemHeight).toInt().coerceIn(0, indexes.size - 1)
                // current suppresses repeat calls while the finger stays in one row; resetting it
                // to -1 on lift means the next press always reports.
                if (index != current) {
                    current = index
                    overlay?.apply {
                        text = indexes[index]
                        visibility = VISIBLE
                    }
                    listener?.onIndexChanged(indexes[index], index)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                current = -1
                overlay?.visibility = GONE
            }
        }
        // Claims every event so that the bar keeps receiving the moves of a drag.
        return true
    }
}
