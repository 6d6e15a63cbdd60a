/*
 * Binds Recommend rows for a home list: a title, a rounded background image loaded straight from
 * imgUrl, and up to three rounded product thumbnails whose relative paths are appended to a fixed
 * image host prefix. Glide does every image load with a 6-pixel corner radius. Because rows are
 * recycled, convert first clears and greys all three thumbnail slots, then fills only as many
 * slots as productImg has entries.
 */
package com.mitanix.dx.view.adapter

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Recommend

class HomeRecommendAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_home_recommend_list) :
    BaseQuickAdapter<Recommend, BaseViewHolder>(layoutResId) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Recommend) {
        helper.setText(R.id.tv_title, item.name)
        val imageView = helper.getView<AppCompatImageView>(R.id.iv_bg)
        val imageView1 = helper.getView<AppCompatImageView>(R.id.iv1)
        val imageView2 = helper.getView<AppCompatImageView>(R.id.iv2)
        val imageView3 = helper.getView<AppCompatImageView>(R.id.iv3)
        Glide.with(mContext).load(item.imgUrl)
            .apply(RequestOptions.bitmapTransform(RoundedCorners(6))).into(imageView)
        val imgUrls = item.productImg
        // Clearing cancels any pending Glide load into a recycled view and drops its old image, so
        // a row with fewer thumbnails never shows a previous row's picture in an empty slot; the
        // grey background stays as the empty look.
        Glide.with(mContext).clear(imageView1)
        imageView1.background = ContextCompat.getDrawable(mContext, R.color.Grey100)
        Glide.with(mContext).clear(imageView2)
        imageView2.background = ContextCompat.getDrawable(mContext, R.color.Grey100)
        Glide.with(mContext).clear(imageView3)
        imageView3.background = ContextCompat.getDrawable(mContext, R.color.Grey100)
        // A null list, an empty list or one longer than three matches no branch, leaving all three
        // slots grey; for example two paths fill iv1 and iv2 and leave iv3 grey.
        if (imgUrls != null) {
            when (imgUrls.size) {
                1 -> {
                    Glide.with(mContext).load("http://img.shop-cdn.example" + imgUrls[0]).apply(
                        RequestOptions.bitmapTransform(
                            RoundedCorners(6))
                    ).into(imageView1)
                }
                2 -> {
                    Glide.with(mContext).load("http://img.shop-cdn.example" + imgUrls[0]).apply(RequestOptions.bitmapTransform(RoundedCorners(6))).into(imageView1)
                    Glide.with(mContext).load("http://img.shop-cdn.example" + imgUrls[1]).apply(RequestOptions.bitmapTransform(RoundedCorners(6))).into(imageView2)
                }
                3 -> {
                    Glide.with(mContext).load("http://img.shop-cdn.example" + imgUrls[0]).apply(RequestOptions.bitmapTransform(RoundedCorners(6))).into(imageView1)
                    Glide.with(mContext).load("http://img.shop-cdn.example" + imgUrls[1]).apply(RequestOptions.bitmapTransform(RoundedCorners(6))).into(imageView2)
                    Glide.with(mContext).load("http://img.shop-cdn.example" + imgUrls[2]).apply(RequestOptions.bitmapTransform(RoundedCorners(6))).into(imageView3)
                }
            }
        }
    }
}
