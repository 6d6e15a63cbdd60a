/*
 * Bottom sheet that lists the shipping methods for one checkout product. setData stores the
 * product id and index and replaces the adapter's rows. Tapping a method passes a
 * CheckoutShippingEvent, built from those two values and the tapped model, to send, then closes
 * the sheet.
 */
package com.mitanix.dx.view.widget.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater

import com.mitanix.dx.R
import com.mitanix.dx.model.ShippingMethodModel
import com.mitanix.dx.other.send
import com.mitanix.dx.view.widget.SpaceItemDecoration
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils

import kotlinx.android.synthetic.main.popup_ship_to.view.*
import kotlinx.coroutines.ExperimentalCoroutinesApi

class ShipToPopup(context: Context) : BottomPopupView(context) {
  override fun getImplLayoutId() = R.layout.popup_ship_to
  /**
   * The sheet is capped at 85% of the window height, so a 2000 px window gives at most 1700 px.
   */
  override fun getMaxHeight() = (XPopupUtils.getWindowHeight(context) * 0.85f).toInt()

  private val shipWayAdapter by lazy { ShipWayAdapter() }

  @SuppressLint("InflateParams")
  @ExperimentalCoroutinesApi
  override fun onCreate() {
    super.onCreate()
    recyclerView.addItemDecoration(SpaceItemDecoration(recyclerView.context))
    shipWayAdapter.bindToRecyclerView(recyclerView)
    shipWayAdapter.setOnItemClickListener { _, _, position ->
      send(CheckoutShippingEvent(index, productId, shipWayAdapter.data[position]))
      dismiss()
    }
    shipWayAdapter.addHeaderView(LayoutInflater.from(context).inflate(R.layout.ship_way_header, null))
  }

  /**
   * Both values stay 0 until setData runs, and the click handler reads whatever they hold at click
   * time.
   */
  private var productId: Int = 0
  private var index: Int = 0

  fun setData(data: List<ShippingMethodModel>, productId: Int, index: Int) {
    this.productId = productId
    this.index = index
    shipWayAdapter.replaceData(data)
  }
}
