/*
 * Binds each Coupon row in a BaseQuickAdapter list by putting its name into tv_store_coupon and
 * showing the tv_line divider.
 */
package com.mitanix.dx.view.widget.pop

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.Coupon

class CouponSelectAdapter(layoutResId: Int = R.layout.car_item_tail) : BaseQuickAdapter<Coupon, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: Coupon) {
        helper.setText(R.id.tv_store_coupon, item.name)
        val tvLine = helper.getView<TextView>(R.id.tv_line)
        // Forced visible on every bind instead of relying on the layout's default.
        tvLine.visibility = View.VISIBLE
    }
}
