/*
 * Binds each SelectItem to a drop-down row that shows its string. A selected item gets orange text
 * and a visible check icon; any other item gets grey text and a hidden icon. The row layout can be
 * replaced through the constructor.
 */
package com.mitanix.dx.view.widget.pop

import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.other.setVisible
import org.jetbrains.anko.textColor

class DropDownAdapter(layoutResId: Int = R.layout.item_drop_down_list) :
    BaseQuickAdapter<SelectItem, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: SelectItem) {
        val tvList = helper.getView<TextView>(R.id.tv_list)
        tvList.text = item.string
        tvList.textColor =
            ContextCompat.getColor(mContext, if (item.isSelect) R.color.Orange else R.color.Grey500)
        val ivCheck = helper.getView<AppCompatImageView>(R.id.iv_check)
        // Both the text colour and the icon follow the same isSelect flag.
        ivCheck.setVisible(item.isSelect)
    }
}
