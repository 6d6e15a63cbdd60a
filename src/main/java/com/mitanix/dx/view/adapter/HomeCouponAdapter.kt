/*
 * Binds a coupon row showing its amount, description and expiry. The button's text and background
 * reflect whether the coupon has been received. Taps on the button are passed to the adapter's
 * child click listener.
 */
package com.mitanix.dx.view.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.DetailCoupon
import com.mitanix.dx.other.drawable

class HomeCouponAdapter @JvmOverloads constructor(layoutResId: Int = R.layout.item_home_coupon_list)
    : BaseQuickAdapter<DetailCoupon, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder, item: DetailCoupon) {
        // Both the label and the grey or red background switch on isReceive, so a reused row never
        // mixes the two states.
        helper.getView<TextView>(R.id.tv_get).run {
            text =  mContext.getString(if (item.isReceive)R.string.received else R.string.get_now)
            background = mContext.drawable(if (item.isReceive) R.drawable.bg_gray_btn else R.drawable.bg_red_btn)
        }
        helper.setText(R.id.tv_amount,item.brief)
                .setText(R.id.tv_amount_desc,item.description)
                .setText(R.id.tv_expires,item.expires)
                .addOnClickListener(R.id.tv_get)
    }
}
