/*
 * Binds each Point to a list row, filling in the reason, a plus-prefixed points count and a
 * formatted date.
 */
package com.mitanix.dx.view.me

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Point
import com.mitanix.dx.other.toDateString

class PointsAdapter @JvmOverloads constructor(
    layoutResId: Int = R.layout.item_point_list
) : BaseQuickAdapter<Point, BaseViewHolder>(layoutResId) {
    /**
     * createTime is multiplied by 1000 before toDateString, e.g. 1700 becomes 1700000, and a count
     * of 5 shows as "+5".
     */
    override fun convert(helper: BaseViewHolder, item: Point) {

        helper
            .setText(R.id.tv_reason, item.reasonDetail)
            .setText(R.id.tv_point_num, "+${item.pointsCount}")
            .setText(R.id.tv_date, (item.createTime * 1000).toDateString())

    }



}
