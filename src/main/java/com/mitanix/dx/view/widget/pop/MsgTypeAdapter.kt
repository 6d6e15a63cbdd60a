/*
 * Draws a flat list of Type items as two kinds of row. View type 0 is a header showing the name,
 * and view type 1 is a selectable row whose radio button mirrors isSelect.
 */
package com.mitanix.dx.view.widget.pop

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Type

class MsgTypeAdapter(val list: List<Type>) : BaseMultiItemQuickAdapter<Type, BaseViewHolder>(list) {

    /**
     * Starts with an empty list and registers both layouts, so rows are supplied later through
     * setNewData.
     */
    constructor() : this(ArrayList<Type>()) {
        addItemType(0, R.layout.item_reason_header)
        addItemType(1, R.layout.item_reason_list)
    }

    override fun convert(holder: BaseViewHolder, item: Type) {
        // Any other view type binds nothing.
        when (holder.itemViewType) {
            0 -> {
                holder.setText(R.id.tv_list, item.name)
            }
            1 -> {
                val radioBtn = holder.getView<RadioButton>(R.id.radio_btn)
                radioBtn.isChecked = item.isSelect
                holder.setText(R.id.tv_list, item.name)
            }
        }
    }

}
