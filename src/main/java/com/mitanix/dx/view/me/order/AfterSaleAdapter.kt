/*
 * Binds a two-type order list for the after-sale screen: head rows show the store name, and
 * product rows show image, name and quantity. convert picks the binding by the holder's view type,
 * and the after-sale button is registered as a child click for the owning screen to handle.
 */
package com.mitanix.dx.view.me.order

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.utils.ImageLoader
import com.mitanix.dx.view.adapter.OrderListItem

class AfterSaleAdapter(val list: MutableList<OrderListItem>) : BaseMultiItemQuickAdapter<OrderListItem, BaseViewHolder>(list) {
    constructor() : this(ArrayList()) {
        addItemType(OrderListItem.HEAD, R.layout.item_after_sale_list1)//店铺
        addItemType(OrderListItem.PRODUCT, R.layout.item_after_sale_list2)//产品
    }

    override fun convert(helper: BaseViewHolder, item: OrderListItem) {
        when (helper.itemViewType) {
            OrderListItem.HEAD -> {
                helper.setText(R.id.tv_store, item.storeName)
            }
            OrderListItem.PRODUCT -> {
                // The product image field is a path that is appended to the fixed image host.
                val imgurl = "http://img.storefront.example" + item.productImg
                ImageLoader.load(mContext, imgurl,helper.getView(R.id.iv_img))
                helper.setText(R.id.tv_desc, item.productName)
                        .setText(R.id.tv_qty,mContext.getString(R.string.qty)+":  ${item.productNum}")
                        .addOnClickListener(R.id.tv_after)
            }
        }
    }
}
