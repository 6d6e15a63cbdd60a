/*
 * Fills each banner slide by loading an image into its ImageView from a URL built from a fixed
 * prefix followed by the item's string model.
 */
package com.mitanix.dx.view.cart

import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.mitanix.dx.utils.ImageLoader

object BannerImageAdapter : BGABanner.Adapter<ImageView, String> {
    override fun fillBannerItem(
        banner: BGABanner, itemView: ImageView, model: String?, position: Int
    ) {
        // A null model is appended as the text "null", because Kotlin string templates render null
        // that way.
        ImageLoader.load(banner.context, "http://img.cdn.example$model", itemView)
    }
}
