/*
 * Binds each after-sale record to a row showing its service number, type, status, total goods
 * count, and the first item's name and image.
 */
package com.mitanix.dx.view.me.order

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.AfterSale
import com.mitanix.dx.utils.ImageLoader

class AfterSaleRecordAdapter(layoutResId: Int = R.layout.item_after_sale_record_list): BaseQuickAdapter<AfterSale, BaseViewHolder>(layoutResId) {


    override fun convert(helper: BaseViewHolder, item: AfterSale) {
        // Records with no items are skipped, since the name and image are read from items[0].
        if (item.items.isEmpty()) return
        helper.setText(R.id.tv_service_num, mContext.getString(R.string.service_number) + ": ${item.afterSaleId}")
                .setText(R.id.tv_service_state, item.typeStr)
                .setText(R.id.tv_desc, item.items[0].productName)
                .setText(R.id.tv_qty, mContext.getString(R.string.qty) + ": ${item.goodsCount}")
                .setText(R.id.tv_msg, item.statusStr)
        val imgUrl = "http://img.storefront.example" + item.items[0].productImg
        ImageLoader.load(mContext, imgUrl, helper.getView(R.id.iv_img))
    }
}
