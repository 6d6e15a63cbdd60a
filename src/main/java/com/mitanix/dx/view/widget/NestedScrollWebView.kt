/*
 * Feeds the WebView's vertical drags through View's nested-scrolling calls. Each move first offers
 * its distance to the parent, then lets the WebView scroll, then hands the part it did not scroll
 * back to the parent. The WebView sees a copy of each event, shifted by how far the parent has
 * moved this view since the press.
 */
package com.mitanix.dx.view.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView

/**
 * A WebView that takes part in nested scrolling (View's own support), so a scrolling parent moves
 * with it.
 */
class NestedScrollWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {
    private val consumed = IntArray(2)
    private val offset = IntArray(2)
    private var lastY = 0
    private var nestedOffsetY = 0

    init {
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Only the copy is shifted, and it is recycled at the end, so the caller's event stays
        // untouched.
        val event = MotionEvent.obtain(ev)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) nestedOffsetY = 0
        event.offsetLocation(0f, nestedOffsetY.toFloat())
        val y = ev.y.toInt()
        val handled = when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                startNestedScroll(SCROLL_AXIS_VERTICAL)
                super.onTouchEvent(event)
            }
            MotionEvent.ACTION_MOVE -> {
                // A positive dy means the finger moved up; for example, lastY 500 and y 480 give
                // dy 20.
                var dy = lastY - y
                if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                    dy -= consumed[1]
                    event.offsetLocation(0f, offset[1].toFloat())
                    nestedOffsetY += offset[1]
                }
                // The parent's shift is subtracted so that the next move measures finger travel
                // rather than view movement.
                lastY = y - offset[1]
                val oldScrollY = scrollY
                val result = super.onTouchEvent(event)
                val scrolled = scrollY - oldScrollY
                if (dispatchNestedScroll(0, scrolled, 0, dy - scrolled, offset)) {
                    nestedOffsetY += offset[1]
                    lastY -= offset[1]
                }
                result
            }
            else -> {
                stopNestedScroll()
                super.onTouchEvent(event)
            }
        }
        event.recycle()
        return handled
    }
}
