/*
 * Binds a flash-sale product card: a free-shipping tag, an optional struck-through original price
 * with a discount percentage, the title, a single low price and the first product image. Unlike
 * the home card, it shows no price range and no sold count.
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
import kotlin.math.roundToInt

class HomeFlashAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_home_flash_list)
    : BaseQuickAdapter<Product, BaseViewHolder>(layoutResId) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Product) {

        val tv_ship = helper.getView<TextView>(R.id.tv_ship)
        // Any shippingFee other than 2 shows the free-shipping tag.
        if (item.shippingFee != 2) {
            tv_ship.visibility = View.VISIBLE
            tv_ship.text = mContext.getString(R.string.free_ship)
        } else {
            tv_ship.visibility = View.GONE
        }
        val tv_old_price = helper.getView<TextView>(R.id.tv_old_price)
        val tv_coupon = helper.getView<TextView>(R.id.tv_coupon)
        // The old price and the discount label are shown or hidden together, both depending only
        // on originalLowPrice being non-empty.
        if (item.originalLowPrice.isNotEmpty()) {
            tv_old_price.visibility = View.VISIBLE
            tv_coupon.visibility = View.VISIBLE
            tv_old_price.text = "${item.currencyCodeSymbol} ${item.originalLowPrice}"
            tv_old_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG //中划线
            // E.g. lowPrice 8 against originalLowPrice 10 gives (1 - 0.8) * 100 = 20, shown as
            // "-20%".
            val coupon = (1 - item.lowPrice.toFloat() / item.originalLowPrice.toFloat()) * 100
            tv_coupon.text = "-" + coupon.roundToInt() + "%"
        } else {
            tv_old_price.visibility = View.GONE
            tv_coupon.visibility = View.GONE
        }


        helper.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_price, "${item.currencyCodeSymbol} ${item.lowPrice}")
        val img_url = "http://img.shopcdn.example${item.firstProductImage}"
        val img = helper.getView<View>(R.id.iv) as ImageView
        ImageLoader.load(mContext, img_url, img)
    }
}
