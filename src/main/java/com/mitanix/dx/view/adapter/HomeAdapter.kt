/*
 * Binds a home product card: a free-shipping tag, an optional struck-through original price range
 * with a discount percentage, the current price range, a sold count and the first product image.
 * The sold count is random on every bind, so it changes when a card is rebound.
 */
package com.mitanix.dx.view.adapter

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Product
import com.mitanix.dx.utils.ImageLoader
import com.google.android.flexbox.FlexboxLayout
import java.util.Random
import kotlin.math.roundToInt

class HomeAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_home_list)
    : BaseQuickAdapter<Product, BaseViewHolder>(layoutResId) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Product) {

        // A shippingFee of 2 hides the tag; any other value shows the free-shipping text.
        when (item.shippingFee) {
            2 -> {
                helper.getView<TextView>(R.id.tv_ship).visibility = View.GONE
            }
            else -> {
                helper.getView<TextView>(R.id.tv_ship).visibility = View.VISIBLE
                helper.getView<TextView>(R.id.tv_ship).text = mContext.getString(R.string.free_ship)
            }
        }

        val ll_old = helper.getView<FlexboxLayout>(R.id.ll_old)
        val tv_old_price = helper.getView<TextView>(R.id.tv_old_price)
        val tv_coupon = helper.getView<TextView>(R.id.tv_coupon)
        if (item.originalLowPrice.isNotEmpty()) {
            ll_old.visibility = View.VISIBLE
            // The high price is appended only when present, e.g. "10 - 12".
            val old_price = item.originalLowPrice + if (item.originalHighPrice.isNotEmpty()) " - ${item.originalHighPrice}" else ""
            tv_old_price.text = "${item.currencyCodeSymbol} $old_price"
            tv_old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线
            // The discount comes from the low prices only, e.g. 7.50 against 10.00 gives (1 -
            // 0.75) * 100 = 25, shown as "-25%".
            val coupon = (1 - item.lowPrice.toFloat() / item.originalLowPrice.toFloat()) * 100
            tv_coupon.text = "-" + coupon.roundToInt() + "%"
        } else {
            ll_old.visibility = View.GONE
        }


        val price = item.lowPrice + if (item.highPrice.isNotEmpty()) " - ${item.highPrice}" else ""

        helper.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_price, "${item.currencyCodeSymbol} $price")
                .setText(R.id.tv_sold, "${100 + Random().nextInt(1000)} " + mContext.getString(R.string.sold))

        val img_url = "http://img.shopcdn.example${item.firstProductImage}"
        val img = helper.getView<View>(R.id.iv) as ImageView
        ImageLoader.load(mContext, img_url, img)
    }
}
