/*
 * Binds SelectItem rows for a time filter list and styles each label by whether it is selected.
 */
package com.mitanix.dx.view.widget.pop

import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R

import org.jetbrains.anko.textColor

class TimeFilterAdapter(layoutResId: Int = R.layout.item_time_filter_list) : BaseQuickAdapter<SelectItem, BaseViewHolder>(layoutResId) {
  override fun convert(helper: BaseViewHolder, item: SelectItem) {
    helper.getView<TextView>(R.id.tv_filter).apply {
      text = item.string
      // Selected items get red text on the red background, and all others get black text on the
      // gray one, so colour and background always switch together with isSelect.
      textColor = ContextCompat.getColor(mContext, if (item.isSelect) R.color.Red_fd7878 else R.color.black)
      background = ContextCompat.getDrawable(mContext, if (item.isSelect) R.drawable.bg_red_tv6 else R.drawable.bg_gray_tv)
    }
  }
}
