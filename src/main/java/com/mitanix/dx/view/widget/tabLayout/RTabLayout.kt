/*
 * Lays the children out in a row and makes each one clickable. A click selects that child's index.
 * setCurrentItem calls the listener's selected hook for that child and the unselected hook for
 * every other child, then reports the move from the old index.
 */
package com.mitanix.dx.view.widget.tabLayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

/**
 * A horizontal row of tab views (the children); tapping one selects it. The listener styles the
 * selected and unselected tabs and hears about each change of selection.
 */
class RTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    open class OnTabLayoutListener {
        open fun onTabSelector(tabLayout: RTabLayout, fromIndex: Int, toIndex: Int) {}
        open fun onSelectorItemView(tabLayout: RTabLayout, itemView: View, index: Int) {}
        open fun onUnSelectorItemView(tabLayout: RTabLayout, itemView: View, index: Int) {}
    }

    private var listener: OnTabLayoutListener? = null
    /**
     * -1 means nothing is selected yet, so the first selection reports fromIndex -1.
     */
    private var current = -1

    init {
        orientation = HORIZONTAL
    }

    fun setOnTabLayoutListener(listener: OnTabLayoutListener) {
        this.listener = listener
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        // The index is looked up at click time, so it stays correct if children are later removed
        // or reordered.
        child.setOnClickListener { setCurrentItem(indexOfChild(it)) }
    }

    fun setCurrentItem(index: Int) {
        val from = current
        current = index
        for (i in 0 until childCount) {
            if (i == index) listener?.onSelectorItemView(this, getChildAt(i), i)
            else listener?.onUnSelectorItemView(this, getChildAt(i), i)
        }
        // Selecting the same index again restyles the tabs but does not call onTabSelector.
        if (from != index) listener?.onTabSelector(this, from, index)
    }
}
