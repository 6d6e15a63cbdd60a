/*
 * Fades the detail screen's top bar from transparent to the primary color as the list scrolls. On
 * each scroll it takes how far the first item's top has moved past the list edge, caps that at the
 * bar's height, and uses the ratio as the blend factor.
 */
package com.mitanix.dx.view.cart

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.mitanix.dx.R

class TopLayoutScrollListener(
    private val listView: RecyclerView,
    private val activity: DetailActivity
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val topLayoutSize = activity.findViewById<ConstraintLayout>(R.id.top_layout).height
        // The cast assumes the list uses a staggered grid layout manager.
        val firstChildView = (recyclerView.layoutManager as StaggeredGridLayoutManager)
            .findViewByPosition(0)
        // Once item 0 scrolls out of view this is null, and the last color set stays in place.
        if (firstChildView != null) {
            val offset = Math.min(Math.abs(firstChildView.top), topLayoutSize)
            if (offset <= topLayoutSize) {
                // With a bar 200 pixels high and the first item's top at -50, the factor is 50/200
                // = 0.25.
                val newAlpha = offset.toFloat() / topLayoutSize
                // Blending from 0, which is transparent black, fades the alpha channel along with
                // the color.
                val newColor = ColorUtils.blendARGB(
                    0,
                    ContextCompat.getColor(listView.context, R.color.colorPrimary),
                    newAlpha
                )
                activity.findViewById<ConstraintLayout>(R.id.top_layout).setBackgroundColor(newColor)
            } else {
                val newAlpha = 1f
                val newColor = ColorUtils.blendARGB(
                    0,
                    ContextCompat.getColor(listView.context, R.color.colorPrimary),
                    newAlpha
                )
                activity.findViewById<ConstraintLayout>(R.id.top_layout).setBackgroundColor(newColor)
            }
        }
    }
}
