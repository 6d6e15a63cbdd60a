/*
 * Binds each history Word to a row showing its value, registering iv_clear as a child click that
 * the activity handles as a delete.
 */
package com.mitanix.dx.view.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Word

class SearchHistoryAdapter(layoutResId: Int = R.layout.item_search_history)
    : BaseQuickAdapter<Word, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Word) {
        helper.setText(R.id.tv_search_key, item.value)
            .addOnClickListener(R.id.iv_clear)
    }
}
