/*
 * Binds each after-sale type to a single-text row showing its name, using the default type-list
 * layout unless another layout id is passed.
 */
package com.mitanix.dx.view.me.order

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.AfterSaleType

class AfterSaleTypeAdapter(layoutResId: Int = R.layout.item_after_sale_type_list): BaseQuickAdapter<AfterSaleType, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: AfterSaleType) {
        helper.setText(R.id.tv_type,item.name)
    }
}
