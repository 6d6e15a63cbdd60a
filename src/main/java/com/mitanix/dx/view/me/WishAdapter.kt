/*
 * Renders each wish list group as a row with its name, item count and up to three preview images.
 * Each bind first clears any pending Glide request on all three recycled image views and resets
 * their grey background. This keeps images from a previously bound group out of the row. The more
 * button is registered as a child click for the host to handle.
 */
package com.mitanix.dx.view.me

import android.annotation.SuppressLint

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.WishList
import com.mitanix.dx.utils.ImageLoader

import kotlinx.android.synthetic.main.item_wish_list.view.*

class WishAdapter : BaseQuickAdapter<WishList, BaseViewHolder>(R.layout.item_wish_list) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: WishList) {
        helper.itemView.apply {
            tv_name.text = item.name
            // The count comes first, then the localized items string; for example, a count of 3
            // gives "3 " followed by that string.
            tv_count.text = "${item.count} ${mContext.getString(R.string.items)}"
            val images = item.imgs
            // Reset the recycled image views before loading new images
            Glide.with(mContext).clear(img0)
            img0.background = ContextCompat.getDrawable(mContext, R.color.Grey100)
            Glide.with(mContext).clear(img1)
            img1.background = ContextCompat.getDrawable(mContext, R.color.Grey100)
            Glide.with(mContext).clear(img2)
            img2.background = ContextCompat.getDrawable(mContext, R.color.Grey100)
            // A null image list leaves all three views grey. Otherwise the list size decides how
            // many views are filled, in order from img0. For example, two images fill img0 and
            // img1, and img2 keeps only its grey background.
            if (images != null) {
                when (images.size) {
                    1 -> {
                        ImageLoader.load(mContext, "http://img.shop-cdn.example" + images[0], img0)
                    }
                    2 -> {
                        ImageLoader.load(mContext, "http://img.shop-cdn.example" + images[0], img0)
                        ImageLoader.load(mContext, "http://img.shop-cdn.example" + images[1], img1)
                    }
                    3 -> {
                        ImageLoader.load(mContext, "http://img.shop-cdn.example" + images[0], img0)
                        ImageLoader.load(mContext, "http://img.shop-cdn.example" + images[1], img1)
                        ImageLoader.load(mContext, "http://img.shop-cdn.example" + images[2], img2)
                    }
                }
            }
            helper.addOnClickListener(R.id.iv_more)
        }
    }
}
