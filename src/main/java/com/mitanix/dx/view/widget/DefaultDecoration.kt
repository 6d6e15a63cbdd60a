/*
 * Puts a divider under each RecyclerView row. setDrawable loads the drawable; getItemOffsets
 * reserves its intrinsic height below every child unless the onItemOffsets block claims the row;
 * onDraw paints the drawable into that gap.
 */
package com.mitanix.dx.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider below each row, drawn with a drawable. An item-offsets block that returns true sets
 * the offsets itself instead.
 */
class DefaultDecoration(private val context: Context) : RecyclerView.ItemDecoration() {
    private var divider: Drawable? = null
    private var itemOffsets: ((Rect, View, RecyclerView, RecyclerView.State) -> Boolean)? = null

    fun setDrawable(@DrawableRes drawable: Int) {
        divider = ContextCompat.getDrawable(context, drawable)
    }

    fun onItemOffsets(block: (Rect, View, RecyclerView, RecyclerView.State) -> Boolean) {
        itemOffsets = block
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only a true return skips the default; with no block set, or with a false return, the
        // divider height is still reserved.
        if (itemOffsets?.invoke(outRect, view, parent, state) == true) return
        // A drawable without an intrinsic height reports -1, so it is clamped to 0; when no
        // drawable has been set the gap is also 0.
        outRect.set(0, 0, 0, divider?.intrinsicHeight?.coerceAtLeast(0) ?: 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val drawable = divider ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The reserved gap lies below the child's bottom margin, so the divider starts there
            // rather than on top of the row.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            drawable.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + drawable.intrinsicHeight.coerceAtLeast(0))
            drawable.draw(c)
        }
    }
}
