/*
 * Renders an order as a flat list of OrderConfirmItem rows of three types: a store-name header,
 * product rows and a totals row, each bound to its own layout. The no-argument constructor
 * registers those layouts, and convert picks the binding by the holder's item type. The totals row
 * counts the PRODUCT items in the whole adapter data for its summary string, so the count spans
 * every store in the list.
 */
package com.mitanix.dx.view.me.order

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.view.adapter.OrderConfirmItem

/**
 * 订单详情 三种条目类型
 */
class OrderDetailAdapter(var list: MutableList<OrderConfirmItem>) : BaseMultiItemQuickAdapter<OrderConfirmItem, BaseViewHolder>(list) {

    /**
     * The type-to-layout mapping lives here, so this is the constructor that sets up all three
     * layouts.
     */
    constructor() : this(arrayListOf()) {
        addItemType(OrderConfirmItem.STORE_NAME, R.layout.item_checkout_list1)
        addItemType(OrderConfirmItem.PRODUCT, R.layout.item_order_detail_list2)
        addItemType(OrderConfirmItem.TOTAL, R.layout.item_order_detail_list3)
    }

    @SuppressLint("StringFormatInvalid", "StringFormatMatches")
    override fun convert(helper: BaseViewHolder, item: OrderConfirmItem) {
        when (helper.itemViewType) {
            OrderConfirmItem.STORE_NAME -> helper.setText(R.id.tv_store, item.storeName)
            OrderConfirmItem.PRODUCT -> {
                item.run {
                    helper.run {
                        getView<ImageView>(R.id.product_img).apply {
                            // The image URL is a fixed prefix joined to productImg, so productImg
                            // is used as a path.
                            ImageLoader.load(mContext, "http://img.shop-cdn.example" + productImg, this)
                        }
                        setText(R.id.product_desc, productTitle)
                                .setText(R.id.product_price, currencyValue + productPrice)
                                .setText(R.id.product_count, " x$qty")

                        // 取attrsDesc第一个元素 可能是文字 也可能是 文字|图片url
                        val attrImg = getView<ImageView>(R.id.img_attr)
                        // Only the first attribute is shown. For "Red|xyz" the label is "Red" and
                        // "http:xyz" is loaded, and any further "|" parts are ignored.
                        val attrDesc = attrsDesc[0]
                        if (attrDesc.contains("|")) {
                            val split = attrDesc.split("|")
                            setText(R.id.product_attr, split[0])
                            attrImg.apply {
                                ImageLoader.load(mContext, "http:" + split[1], this)
                                visibility = View.VISIBLE
                            }
                        } else {
                            setText(R.id.product_attr, attrDesc)
                            // Rows are recycled, so the image must be hidden here in case a
                            // previous product showed one.
                            attrImg.visibility = View.GONE
                        }
                    }
                }
            }
            OrderConfirmItem.TOTAL -> {
                helper.run {
                    setText(R.id.product_subtotal, item.currencyValue + item.subtotal)
                    // Only the coupon is formatted to two decimals with a leading minus, so 3.5
                    // shows as "-" plus the currency and "3.50".
                    setText(R.id.product_coupon, "-" + item.currencyValue + "%1.2f".format(item.storeCoupon))
                    setText(R.id.product_shipping, item.currencyValue + item.shipping)
                    setText(R.id.product_total, item.currencyValue + item.total)
                    // The count is recomputed over the full data on each bind, so it follows later
                    // changes to the list.
                    val count = data.filter { it.type == OrderConfirmItem.PRODUCT }.size
                    setText(R.id.product_summary, mContext.getString(R.string.order_summary, count))
                }
            }
        }
    }
}
