/*
 * Binds each CreditCard row to the car_item_tail layout, showing a masked card number and a
 * visible divider line.
 */
package com.mitanix.dx.view.widget.pop

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.CreditCard

class CreditCardAdapter(layoutResId: Int = R.layout.car_item_tail) : BaseQuickAdapter<CreditCard, BaseViewHolder>(layoutResId) {

    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: CreditCard) {
        // Only the first six and the last four digits are shown, so 123456 and 7890 give
        // 123456****7890.
        helper.setText(R.id.tv_store_coupon, item.firstSixDigits + "****" + item.lastFourDigits)
        val tvLine = helper.getView<TextView>(R.id.tv_line)
        tvLine.visibility = View.VISIBLE
    }
}
