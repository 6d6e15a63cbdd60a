package com.mitanix.dx.view.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves a 1dp gap below each row, so the list background shows as a divider.
 */
class SpaceItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val space = Math.max(1, (context.resources.displayMetrics.density + 0.5f).toInt())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, space)
    }
}
