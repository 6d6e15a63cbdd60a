/*
 * Shows a bottom sheet listing coupons, capped at 85% of the window height. Tapping a coupon sends
 * a CouponSelectEvent carrying it and closes the sheet. The close button only dismisses.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context
import android.widget.TextView
import com.mitanix.dx.R
import com.mitanix.dx.model.Coupon
import com.mitanix.dx.other.click
import com.mitanix.dx.other.send
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import kotlinx.coroutines.ExperimentalCoroutinesApi

class CartCouponPopup(context: Context) : BottomPopupView(context) {
    override fun getMaxHeight(): Int {
        // A 2000 px window gives a maximum height of 1700 px.
        return (XPopupUtils.getWindowHeight(context) * 0.85f).toInt()
    }

    private val mAdapter: CouponSelectAdapter by lazy { CouponSelectAdapter() }

    protected override fun getImplLayoutId(): Int = R.layout.fragment_car_coupon

    @ExperimentalCoroutinesApi
    override fun onCreate() {
        super.onCreate()

        click(findViewById<TextView>(R.id.tv_close)) { dismiss() }

        mAdapter.bindToRecyclerView(findViewById(R.id.rv))
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val coupon = mAdapter.data[position]
            send(CouponSelectEvent(coupon))
            dismiss()
        }

    }

    /**
     * Replaces the whole coupon list. The lazy adapter is created on first use, here or in
     * onCreate.
     */
    fun setData(data: List<Coupon>) {
        mAdapter.setNewData(data)
    }
}
