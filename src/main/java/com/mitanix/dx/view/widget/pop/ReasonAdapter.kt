/*
 * Shows each SelectItem as a row with a radio button and a label, and checks the button from the
 * item's isSelect flag.
 */
package com.mitanix.dx.view.widget.pop

import android.widget.RadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R

class ReasonAdapter(layoutResId: Int = R.layout.item_reason_list) : BaseQuickAdapter<SelectItem, BaseViewHolder>(layoutResId){
    override fun convert(helper: BaseViewHolder, item: SelectItem) {
        val radioButton=helper.getView<RadioButton>(R.id.radio_btn)
        // The checked state is set on every bind, so a recycled row cannot keep the previous
        // item's check.
        radioButton.isChecked=item.isSelect
        helper.setText(R.id.tv_text,item.string)
    }
}
