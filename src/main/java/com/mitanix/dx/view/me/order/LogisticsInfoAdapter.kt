/*
 * Binds each Tracking entry as one row of a vertical timeline, with the first row set apart by its
 * colour and the iv_new marker.
 */
package com.mitanix.dx.view.me.order

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Tracking

/**
 * 物流信息
 */
class LogisticsInfoAdapter(layoutResId: Int = R.layout.item_logistics_list) : BaseQuickAdapter<Tracking, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Tracking) {
        val color = ContextCompat.getColor(mContext, if (helper.layoutPosition == 0) R.color.Red_fd7878 else R.color.Grey500)
        helper.run {
            // Markers show only when there are two or more rows. With 3 rows, row 0 shows iv_new
            // and rows 1 and 2 show iv_old. The short line is invisible only on row 0, and the
            // long and bottom lines are gone only on row 2, the last. A single row gets no marker
            // and none of the lines.
            setGone(R.id.iv_new, layoutPosition == 0 && data.size > 1)
                    .setGone(R.id.iv_old, !(layoutPosition == 0) && data.size > 1)
                    .setVisible(R.id.v_short_line, !(layoutPosition == 0))
                    .setGone(R.id.v_long_line, !(layoutPosition == data.size - 1))
                    .setGone(R.id.v_bottom_line, !(layoutPosition == data.size - 1))
                    .setTextColor(R.id.tv_info, color)
                    .setTextColor(R.id.tv_date, color)
                    .setText(R.id.tv_info, item.z)
                    .setText(R.id.tv_date, item.a)
        }

    }
}
