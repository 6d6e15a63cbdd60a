/*
 * Binds a Product to a flash-sale row. Title, price, sales count and image are always set, while
 * the struck-through old price and discount show only when an original price string is present.
 */
package com.mitanix.dx.view.home

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Product
import com.mitanix.dx.utils.ImageLoader
import kotlinx.android.synthetic.main.item_flash_list.view.*
import kotlin.math.roundToInt

class FlashAdapter(layout: Int = R.layout.item_flash_list) :
    BaseQuickAdapter<Product, BaseViewHolder>(layout) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Product) {
        helper.itemView.apply {
            // Both branches set visibility because rows are recycled, so without the else a
            // previous item's old price and discount would stay visible.
            if (item.originalLowPrice.isNotEmpty()) {
                tv_old.visibility = View.VISIBLE
                tv_off.visibility = View.VISIBLE

                tv_old.text = item.currencyCodeSymbol + item.originalLowPrice
                tv_old.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                // This shows the rounded percentage saved: lowPrice "80" against originalLowPrice
                // "100" gives (1 - 0.8) * 100 = 20, shown as "-20%".
                tv_off.text =
                    "-" + ((1 - item.lowPrice.toFloat() / item.originalLowPrice.toFloat()) * 100f).roundToInt() + "%"
            } else {
                tv_old.visibility = View.GONE
                tv_off.visibility = View.GONE
            }

            tv_title.text = item.title
            tv_price.text = item.currencyCodeSymbol + item.lowPrice
            tv_sold.text = "${item.SalesCounts} ${mContext.getString(R.string.sold)}"
            // The product's image path is appended to a fixed host prefix.
            ImageLoader.load(mContext, "http://img.shop-cdn.example" + (item.firstProductImage), iv)
        }

    }
}
