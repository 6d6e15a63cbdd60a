/*
 * Fills each shipping-method row with a tracking icon, a selection mark, the delivery time, the
 * cost and the service name.
 */
package com.mitanix.dx.view.widget.pop

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.ShippingMethodModel

class ShipWayAdapter(layoutResId: Int = R.layout.item_ship_way_list) : BaseQuickAdapter<ShippingMethodModel, BaseViewHolder>(layoutResId) {
  override fun convert(helper: BaseViewHolder, item: ShippingMethodModel) {
    // Only the exact string "Available" shows the check icon, and any other value, including
    // another letter case, shows the close icon.
    helper.getView<AppCompatImageView>(R.id.img_tracking).setImageResource(if (item.tracking == "Available") R.drawable.ic_check_black_24dp else R.drawable.ic_close_black_24dp)
    // INVISIBLE rather than GONE keeps the row layout the same for unselected items.
    helper.getView<AppCompatImageView>(R.id.img_selected).visibility = if (item.isSelect) View.VISIBLE else View.INVISIBLE
    helper.setText(R.id.tv_DeliveryTime, item.deliveryTime)
            .setText(R.id.tv_cost, item.cost)
            .setText(R.id.tv_shipMethod, item.shippingService)
  }
}
