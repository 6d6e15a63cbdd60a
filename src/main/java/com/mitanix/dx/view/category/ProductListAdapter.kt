/*
 * Binds one product card: shipping badge, current price range, an optional struck-through original
 * price with its discount percentage, a cleaned title, review count, a sales figure and the image.
 * The currency symbol comes from the product or, when that is null or empty, from the
 * "currency_symbol" preference, which defaults to "$".
 */
package com.mitanix.dx.view.category

import android.annotation.SuppressLint
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Product
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.utils.Preference
import com.google.android.flexbox.FlexboxLayout
import java.util.Random
import kotlin.math.roundToInt

class ProductListAdapter(layoutResId: Int = R.layout.item_product_list) :
    BaseQuickAdapter<Product, BaseViewHolder>(layoutResId) {

    private var currencySymbol by Preference("currency_symbol", "$")

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Product) {
        val tvShip: TextView = helper.getView(R.id.tv_ship)
        // Any shippingFee other than 2 shows the free-shipping label; only the value 2 hides it.
        if (item.shippingFee != 2) {
            tvShip.visibility = View.VISIBLE
            tvShip.text = mContext.getString(R.string.free_ship)
        } else tvShip.visibility = View.GONE

        val symbol = if (item.currencyCodeSymbol.isNullOrEmpty()) {
            currencySymbol
        } else item.currencyCodeSymbol

        val llOld: FlexboxLayout = helper.getView(R.id.ll_old)
        val tvOldPrice: TextView = helper.getView(R.id.tv_price_old)
        val tvDiscount: TextView = helper.getView(R.id.tv_discount)

        // The original-price row appears only when originalLowPrice is non-empty, and a non-empty
        // originalHighPrice turns it into a range.
        if (item.originalLowPrice.isNotEmpty()) {
            llOld.visibility = View.VISIBLE

            val price =
                if (item.originalHighPrice.isNotEmpty())
                    item.originalLowPrice + " - " + item.originalHighPrice
                else
                    item.originalLowPrice

            tvOldPrice.text = symbol + " " + price

            // Assigning flags replaces all existing paint flags with strikethrough alone.
            tvOldPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // For lowPrice "30" and originalLowPrice "40": 30/40 = 0.75, (1 - 0.75) * 100 = 25,
            // shown as "-25%". Both strings must parse as floats, or toFloat throws
            // NumberFormatException.
            tvDiscount.text =
                "-${((1 - item.lowPrice.toFloat() / item.originalLowPrice.toFloat()) * 100).roundToInt()}%"
        } else {
            llOld.visibility = View.GONE
        }

        // Gives "10 - 20" when highPrice is present; otherwise it is just lowPrice.
        val price = if (item.highPrice.isNotEmpty())
            item.lowPrice + " - " + item.highPrice
        else
            item.lowPrice

        // Removes the highlight tags from titles before showing them as plain text. nextInt(1000)
        // + 100 gives a new sales number from 100 to 1099 each time a row is bound.
        helper.setText(R.id.tv_title, item.title.replace("<i class=red>", "").replace("</i>", ""))
            .setText(R.id.tv_review, item.reviewCount.toString())
            .setText(R.id.tv_price_lower, symbol + " " + price)
            .setText(R.id.tv_sales, (Random().nextInt(1000) + 100).toString() + " " + mContext.getString(R.string.sold))

        ImageLoader.load(mContext, "http://img.shop-cdn.example" + item.firstProductImage, helper.getView(R.id.iv))
    }

}
