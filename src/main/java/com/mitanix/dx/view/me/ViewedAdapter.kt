/*
 * Binds each viewed Product to a list row showing its title, its price as the currency symbol
 * followed by the low price, and an image built from a fixed host prefix plus the product's first
 * image path.
 */
package com.mitanix.dx.view.me

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Product
import com.mitanix.dx.utils.ImageLoader

class ViewedAdapter(layoutResId: Int = R.layout.item_viewed_list) : BaseQuickAdapter<Product, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Product) {
        // The delete icon is registered as a child click, so the hosting screen decides what
        // deleting a row does.
        helper.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_price, item.currencyCodeSymbol + item.lowPrice)
            .addOnClickListener(R.id.iv_delete)
        ImageLoader.load(mContext, "http://img.shop-cdn.example" + item.firstProductImage, helper.getView<ImageView>(R.id.iv))
    }

}
