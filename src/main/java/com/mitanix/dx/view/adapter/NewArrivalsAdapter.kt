/*
 * Binds Product rows for a new-arrivals list whose layout is passed in by the caller. When a
 * product has an original price, that price is shown struck through beside a rounded discount
 * percentage; otherwise both views are hidden, which matters since recycled holders keep the last
 * row's visibility. The title has its red markup tags stripped, and the image path is appended to
 * a fixed host prefix.
 */
package com.mitanix.dx.view.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Product
import com.mitanix.dx.other.setVisible
import com.mitanix.dx.utils.ImageLoader
import kotlin.math.roundToInt

class NewArrivalsAdapter(@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<Product, BaseViewHolder>(layoutResId) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Product) {
        val tvPre = helper.getView<TextView>(R.id.tv_pre)
        val tvPer = helper.getView<TextView>(R.id.tv_per)
        if (item.originalLowPrice.isNotEmpty()) {
            tvPre.setVisible(true)
            tvPer.setVisible(true)
            tvPre.text = "${item.currencyCodeSymbol} ${item.originalLowPrice}"
            tvPre.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // Example: lowPrice 80 and originalLowPrice 100 give (1 - 0.8) * 100 = 20, shown as
            // -20%.
            tvPer.text =
                "-" + ((1 - item.lowPrice.toFloat() / item.originalLowPrice.toFloat()) * 100).roundToInt() + "%"
        } else {
            tvPre.setVisible(false)
            tvPer.setVisible(false)
        }
        helper.setText(
            R.id.tv_title,
            item.title.replace("<i class=red>", "").replace("</i>", "")
        )
            .setText(R.id.tv_price, item.currencyCodeSymbol + item.lowPrice)
        ImageLoader.load(mContext,"http://img.shop-cdn.example" + item.firstProductImage,helper.getView<View>(R.id.iv) as ImageView)
    }
}
