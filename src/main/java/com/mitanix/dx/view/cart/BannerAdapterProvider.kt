/*
 * Acts as a no-argument factory that hands back the one shared banner image adapter on every call.
 */
package com.mitanix.dx.view.cart

import android.widget.ImageView
import cn.bingoogolapple.bgabanner.BGABanner

object BannerAdapterProvider : () -> BGABanner.Adapter<ImageView, String> {
    override fun invoke(): BGABanner.Adapter<ImageView, String> {
        return BannerImageAdapter
    }
}
