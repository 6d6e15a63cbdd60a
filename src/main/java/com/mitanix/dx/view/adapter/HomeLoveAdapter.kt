/*
 * Binds Product rows for a home list: each row shows the title, the currency symbol and lowest
 * price separated by a space, and the first product image loaded through ImageLoader.
 */
package com.mitanix.dx.view.adapter

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Product
import com.mitanix.dx.utils.ImageLoader

class HomeLoveAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_home_love_list) :
    BaseQuickAdapter<Product, BaseViewHolder>(layoutResId) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Product) {
        helper
            .setText(R.id.tv_title, item.title)
            .setText(R.id.tv_price, item.currencyCodeSymbol + " " + item.lowPrice)
        // The product's image path is relative, so it is appended to a fixed image host prefix
        // before loading.
        ImageLoader.load(mContext,"http://img.shop-cdn.example" + item.firstProductImage,helper.getView<View>(R.id.iv) as ImageView)
    }
}
