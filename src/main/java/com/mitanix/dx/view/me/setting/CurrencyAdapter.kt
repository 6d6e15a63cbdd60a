/*
 * Binds Country rows to two layouts picked by item type: header rows show only a name, and list
 * rows show code, name and a radio button checked from isSelect. The activity sets each row's type
 * to HEAD or LIST before adding it.
 */
package com.mitanix.dx.view.me.setting

import android.annotation.SuppressLint
import androidx.appcompat.widget.AppCompatRadioButton
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Country

class CurrencyAdapter(var list: MutableList<Country>) : BaseMultiItemQuickAdapter<Country, BaseViewHolder>(list) {
    companion object {
        const val HEAD = 1
        const val LIST = 2
    }

    /**
     * Registers the layout for each type constant; the activity creates the adapter through this
     * constructor.
     */
    constructor() : this(ArrayList()) {
        addItemType(HEAD, R.layout.item_currency_head)
        addItemType(LIST, R.layout.item_currency_list)
    }

    @SuppressLint("StringFormatMatches","SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: Country) {
        when (helper.itemViewType) {
            HEAD -> helper.setText(R.id.tv_head, item.name)
            LIST -> {
                helper.setText(R.id.tv_code, item.code)
                    .setText(R.id.tv_name, item.name)
                val radioBtn = helper.getView<AppCompatRadioButton>(R.id.radio_btn)
                // Set on every bind so a recycled view never keeps another row's checked state.
                radioBtn.isChecked = item.isSelect
            }
        }
    }

}
