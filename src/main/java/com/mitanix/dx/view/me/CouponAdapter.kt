/*
 * Binds each MyCoupon to an item_coupon_list row, setting the coupon's background colour and its
 * price, type, name, validity and shop texts.
 */
package com.mitanix.dx.view.me

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.MyCoupon
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.view.widget.CouponView

class CouponAdapter(layoutResId: Int = R.layout.item_coupon_list) : BaseQuickAdapter<MyCoupon, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: MyCoupon) {
            // An isUsed of 1 gives the red background, and any other value, including 0, gives
            // grey.
            helper.getView<CouponView>(R.id.coupon).setBackgroundColor(ContextCompat.getColor(mContext, if(item.isUsed == 1) R.color.Red_fd7878 else R.color.Grey400))
            // endTime is multiplied by 1000 before toDateString, so 86400 becomes 86400000.
            helper
                .setText(R.id.tv_price, item.brief)
                .setText(R.id.tv_type, item.title)
                .setText(R.id.tv_coupon_name, item.details)
                .setText(R.id.tv_validity_period, mContext.getString(R.string.effective_time) + ": " + (item.endTime * 1000).toDateString() )
                .setText(R.id.tv_shop, mContext.getString(R.string.distribution_shop) + ": " + item.sellerName)

    }


}
