// Replacement for CoverFlow: a ViewPager page transformer that shrinks the side pages, written from the app's calls.
package me.crosswall.lib.coverflow

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

class CoverFlow private constructor(builder: Builder) {

    init {
        val pager = builder.viewPager ?: throw IllegalStateException("with(viewPager) was not called")
        val scale = builder.scale
        val space = builder.spaceSize
        pager.pageMargin = builder.pagerMargin
        pager.setPageTransformer(false, object : ViewPager.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                // position is 0 for the centre page and ±1 for its neighbours.
                val factor = 1 - scale * min(abs(position), 1f)
                page.scaleX = factor
                page.scaleY = factor
                page.translationX = -position * space
            }
        })
    }

    class Builder {
        internal var viewPager: ViewPager? = null
        internal var scale = 0f
        internal var pagerMargin = 0
        internal var spaceSize = 0f

        fun with(viewPager: ViewPager) = apply { this.viewPager = viewPager }

        /** How much a side page shrinks: 0.3 draws it at 70 %. */
        fun scale(scale: Float) = apply { this.scale = scale }

        /** Gap between pages in px; negative lets the pages overlap. */
        fun pagerMargin(margin: Int) = apply { pagerMargin = margin }

        /** Extra px each side page is moved toward the centre. */
        fun spaceSize(space: Float) = apply { spaceSize = space }

        fun build() = CoverFlow(this)
    }
}
