/*
 * Shows an order's subtotal, shipping, discount and total in a part-shadow popup, which tv_close
 * dismisses.
 */
package com.mitanix.dx.view.widget.pop

import android.content.Context

import com.mitanix.dx.R
import com.mitanix.dx.other.click
import com.lxj.xpopup.impl.PartShadowPopupView

import kotlinx.android.synthetic.main.fragment_summary.view.*

class SummaryPopup(context: Context) : PartShadowPopupView(context) {
  override fun getImplLayoutId() = R.layout.fragment_summary
  override fun onCreate() {
    super.onCreate()
    tv_close.click { dismiss() }
  }

  // Each argument goes to the matching view, except discount, which is written into tv_coupon.
  fun setData(subtotal: String, shipping: String, discount: String, total: String) {
    tv_subtotal.text = subtotal
    tv_shipping.text = shipping
    tv_coupon.text = discount
    tv_total.text = total
  }
}
