/*
 * Binds a coupon popup list whose rows come in three kinds, all backed by the same DetailCoupon
 * model. init maps each item type number to its layout, and convert fills only the views that
 * layout has. On detail rows the claim button is registered as a child click, so the adapter's
 * item-child click listener sees taps on it rather than the row's item click.
 */
package com.mitanix.dx.view.widget.pop

import android.annotation.SuppressLint
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.DetailCoupon
import com.mitanix.dx.other.colorCompat
import com.mitanix.dx.other.drawable

/**
 * Items must report a type registered in init: 1 is the coupon-type header, 2 a restriction tag, 3 a
 * coupon detail row.
 */
class PopCouponAdapter(val list: ArrayList<DetailCoupon>) : BaseMultiItemQuickAdapter<DetailCoupon, BaseViewHolder>(list) {
    /**
     * 1:优惠券类型
     * 2:标签(restrictions)
     * 3:详情(coupon)
     */
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: DetailCoupon) {
        // Rows whose type is not 1, 2 or 3 are left unbound here.
        when(helper.itemViewType){
            1->{
                helper.setText(R.id.tv_title,item.title)
            }
            2->{
                helper.setText(R.id.tv_desc,item.description)
            }
            3->{
                val tvGet=helper.getView<TextView>(R.id.tv_get)
                // isReceive sets the text, colour and background together: a received coupon gets
                // a gray button with white text, and an unclaimed one gets red text on a white
                // rounded background.
                tvGet.setText(if(item.isReceive) R.string.received else R.string.get_now)
                tvGet.setTextColor(mContext.colorCompat(if(item.isReceive) R.color.White else R.color.Red_fd7878))
                tvGet.background=mContext.drawable(if(item.isReceive) R.drawable.bg_gray_btn else R.drawable.bg_white_radius_8dp)
                helper.setText(R.id.tv_price,item.brief)
                    .setText(R.id.tv_coupon_desc,item.description)
                    .setText(R.id.tv_time,item.expires)
                    .addOnClickListener(R.id.tv_get)
            }
        }
    }

    init {
        addItemType(1, R.layout.item_pop_coupon_header)
        addItemType(2, R.layout.item_pop_coupon1)
        addItemType(3, R.layout.item_pop_coupon2)
    }

    /**
     * Lets the adapter be built empty and filled later.
     */
    constructor() : this(arrayListOf())

}
