/*
 * Lets a listener follow a HorizontalScrollView's scrolling: each scroll change is passed on, with
 * the new and the old position, to the single listener set, after the framework's own handling has
 * run.
 */
package com.mitanix.dx.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

interface ScrollViewListener {
    fun onScrollChanged(scrollView: ObservableScrollView, x: Int, y: Int, oldx: Int, oldy: Int)
}

/**
 * A horizontal scroll view that reports its scroll position to a [ScrollViewListener].
 */
class ObservableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {
    private var scrollViewListener: ScrollViewListener? = null

    /**
     * Replaces any earlier listener; only one is kept at a time.
     */
    fun setScrollViewListener(listener: ScrollViewListener) {
        scrollViewListener = listener
    }

    override fun onScrollChanged(x: Int, y: Int, oldx: Int, oldy: Int) {
        super.onScrollChanged(x, y, oldx, oldy)
        scrollViewListener?.onScrollChanged(this, x, y, oldx, oldy)
    }
}
