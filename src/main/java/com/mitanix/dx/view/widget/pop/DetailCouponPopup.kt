/*
 * Shows a bottom sheet listing coupons in an auto section and a manual section, each led by a
 * title row. setData turns a DetailCoupons into typed rows for the adapter, and onCreate wires the
 * close button and the item-child clicks. A child click on a row not yet received records its
 * index in pos and sends its couponId with the "ReceiveCouponEvent" key. A later setReceive call
 * marks that same row received and redraws it, so setReceive has an effect only after such a
 * click.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context
import com.mitanix.dx.R
import com.mitanix.dx.model.DetailCoupon
import com.mitanix.dx.model.DetailCoupons
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.android.synthetic.main.popup_coupon.view.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

class DetailCouponPopup(context : Context) : BottomPopupView(context){

    /**
     * Shared by onCreate, setData and setReceive, and created lazily by whichever of them touches
     * it first.
     */
    private val couponAdapter by lazy { PopCouponAdapter() }
    override fun getImplLayoutId(): Int {
        return R.layout.popup_coupon
    }

    override fun getMaxHeight(): Int {
        // Caps the sheet at 85% of the window height; for example, a 1600 px window gives 1360 px.
        return (XPopupUtils.getWindowHeight(context) * 0.85f).toInt()
    }

    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()
        iv_close.click {
            dismiss()
        }
        couponAdapter.bindToRecyclerView(rv)
        couponAdapter.setOnItemChildClickListener { _, _, position ->
            val detailCoupon = couponAdapter.data[position]
            // A received coupon ignores the click, so pos keeps its earlier value.
            if (detailCoupon.isReceive) return@setOnItemChildClickListener
            pos = position
            send(detailCoupon.couponId, "ReceiveCouponEvent")
        }
    }

    fun setData(coupons : DetailCoupons){
        val items = mutableListOf<DetailCoupon>()
        if (coupons.auto.isNotEmpty()) {
            val couponType = DetailCoupon()
            couponType.title = context.getString(R.string.auto_coupon)
            // Type 1 marks a section title row, 2 an auto coupon and 3 a manual coupon.
            couponType.type = 1
            items.add(couponType)
            coupons.auto.forEach {
                val detailCoupon = DetailCoupon()
                detailCoupon.type = 2
                detailCoupon.description = it.description
                detailCoupon.couponId = it.couponId
                detailCoupon.brief = it.brief
                detailCoupon.expires = it.expires
                items.add(detailCoupon)
            }
        }
        // Only manual rows copy isReceive, so auto rows keep the default from DetailCoupon().
        if (coupons.manual.isNotEmpty()) {
            val couponType = DetailCoupon()
            couponType.title = context.getString(R.string.manual_coupon)
            couponType.type = 1
            items.add(couponType)
            coupons.manual.forEach {
                val detailCoupon = DetailCoupon()
                detailCoupon.type = 3
                detailCoupon.description = it.description
                detailCoupon.couponId = it.couponId
                detailCoupon.brief = it.brief
                detailCoupon.expires = it.expires
                detailCoupon.isReceive =  it.isReceive
                items.add(detailCoupon)
            }
        }
        couponAdapter.setNewData(items)
    }

    /**
     * -1 means no coupon has been clicked yet; any other value is the adapter index set in the
     * child click listener.
     */
    var pos = -1
    fun setReceive(){
        // Without an earlier click there is no row to update.
        if (pos == -1 ) return
        val coupon = couponAdapter.data[pos]
        coupon.isReceive = true
        couponAdapter.notifyItemChanged(pos)
    }

}
