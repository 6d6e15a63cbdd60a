/*
 * Fills each banner page by loading its image URL into the page's ImageView with the banner's
 * context; a null banner, view or URL throws.
 */
package com.mitanix.dx.view.home

import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner
import com.mitanix.dx.utils.ImageLoader

object BannerImageAdapter : BGABanner.Adapter<ImageView, String> {
    override fun fillBannerItem(banner: BGABanner?, view: ImageView?, url: String?, position: Int) {
        ImageLoader.load(banner!!.context, url!!, view!!)
    }
}
