/*
 * Handles taps on the controls inside cart rows by changing rows in activity.cartAdapter.data and
 * sending requests through activity.mViewModel. The checkbox branches keep a store header's flag
 * in line with its products, refresh the buy button and send CarProductState arrays. The quantity
 * branches mark the row as loading and request the new count, and the coupon and shipping branches
 * open popups or fetch options. Context for each request (pos, storeId, qty, shippingMoel) is
 * written onto the activity, so the activity holds the state of the last action. Checked flags are
 * Ints: 1 for checked, 0 for not.
 */
package com.mitanix.dx.view.cart

import android.text.InputType
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.model.CarProductState
import com.mitanix.dx.model.ProductInfo
import com.mitanix.dx.view.adapter.CartAdapter
import com.mitanix.dx.view.widget.pop.CartCouponPopup
import com.lxj.xpopup.XPopup

internal class CartItemChildClickListener(
    private val activity: CartActivity
) : BaseQuickAdapter.OnItemChildClickListener {
    override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, pos: Int) {
        activity.pos = pos
        val productInfo = activity.cartAdapter.data[pos]
        when (view.id) {
            R.id.car_selected_check -> {
                // The row's flag takes the CheckBox state the user just produced, and the header
                // and server updates below are based on it.
                productInfo.isChecked = if ((view as CheckBox).isChecked) 1 else 0
                //选中子级  包含选中父级item
                val position = activity.cartAdapter.getParentPosition(productInfo)
                // The header is rewritten and redrawn only when its flag disagrees with
                // isAllSelected. For example, if isAllSelected is false while the header holds 1,
                // the header becomes 0.
                val isAll = activity.cartAdapter.isAllSelected(position)

                val allChecked = if (isAll) 1 else 0
                val parentChecked = if (activity.cartAdapter.data[position].isChecked == 1) 1 else 0
                if (allChecked != parentChecked) {
                    activity.cartAdapter.data[position].isChecked = if (isAll) 1 else 0
                    activity.cartAdapter.notifyItemChanged(position)
                }

                //有选中的无货或运输方式不可用商品时禁用购买按钮
                var selete: ProductInfo? = null
                // Scans every row, so selete ends up non-null if any checked row lacks inventory
                // or has shippModelStatusType 3.
                activity.cartAdapter.data.forEach { info->
                    if((info.isHasInventory == 0 || info.shippModelStatusType == 3) && info.isChecked==1){
                        selete = info
                        return@forEach
                    }
                }
                // This runs on every product toggle, so unchecking the last blocked row re-enables
                // the red button, while a blocked row that is still checked keeps it grey.
                activity.findViewById<TextView>(R.id.tv_buy).isEnabled = selete==null
                (activity.findViewById<TextView>(R.id.tv_buy)).setBackgroundColor(
                    ContextCompat.getColor(
                        activity.findViewById<TextView>(R.id.tv_buy).context,
                        if (selete == null) R.color.bg_FF4547 else R.color.Grey300
                    )
                )
                //服务端修改选中商品
                if (productInfo.isHasInventory != 0 && productInfo.shippModelStatusType != 3) {
                    // Blocked rows change only locally. Other rows send a one-element array with
                    // the new flag and the current qty.
                    val states = ArrayList<CarProductState>()
                    states.add(
                        CarProductState(
                            productInfo.storeID,
                            productInfo.productID,
                            productInfo.skuID,
                            productInfo.qty,
                            productInfo.isChecked
                        )
                    )
                    activity.getDialog().show()
                    activity.storeId = states[0].store_id
                    activity.mViewModel.setSelectedState(states.toTypedArray())
                }
            }

            R.id.car_group_selected_check -> {
                val isSelected = (view as CheckBox).isChecked
                // The header takes the new flag first, so the filter below compares each child
                // against the new value.
                activity.cartAdapter.data[pos].isChecked = if (isSelected) 1 else 0

                val states = ArrayList<CarProductState>()
                // From the header to the end of the list, this picks common rows of the same store
                // whose flag differs from the new one, flips them and queues them. Sequences are
                // lazy, so count() is what actually runs onEach. For example, checking a header
                // over products flagged 1, 0, 0 sends only the two zeros.
                val changedCount = (pos until activity.cartAdapter.data.size)
                    .asSequence()
                    .map { activity.cartAdapter.data[it] }
                    .filter { it.type == CartAdapter.TYPE_COMMON && it.storeID == productInfo.storeID && it.isChecked != productInfo.isChecked }
                    .onEach {
                        it.isChecked = if (isSelected) 1 else 0
                        val carProductState = CarProductState(
                            it.storeID,
                            it.productID,
                            it.skuID,
                            it.qty,
                            if (it.isChecked == 1) 1 else 0
                        )
                        states.add(carProductState)
                    }
                    .count()
                // Flipped children may sit at many positions, so the whole list is redrawn.
                activity.cartAdapter.notifyDataSetChanged()
                // With every child already at the new flag there is nothing to send.
                if (states.isEmpty()) return
                // storeId is taken from the first changed child, which shares the header's store.
                activity.getDialog().show()
                activity.storeId = states[0].store_id
                activity.mViewModel.setSelectedState(states.toTypedArray())
            }

            R.id.tv_product_coupon -> {//product coupon
                val dialog = XPopup.Builder(activity)
                    .asCustom(CartCouponPopup(activity)) as CartCouponPopup

                // Product coupons also need a channel containing 1 or 3, while store coupons below
                // are filtered only on isUsable.
                val list = productInfo.coupon
                    .filter { it.channel.contains(1) || it.channel.contains(3) }
                    .filter { it.isUsable == 1 }
                dialog.setData(list)
                dialog.show()
            }


            R.id.tv_store_coupon -> {//store coupon
                val dialog = XPopup.Builder(activity)
                    .asCustom(CartCouponPopup(activity)) as CartCouponPopup

                val list = productInfo.coupon
                    .filter { it.isUsable == 1 }
                dialog.setData(list)
                dialog.show()
            }


            R.id.product_ship -> {
                // The row's current model is kept on the activity while options for this product,
                // sku and qty are fetched for activity.shipTo and activity.currency.
                activity.shippingMoel = productInfo.shippingMoel
                activity.getDialog().show()
                activity.mViewModel.getShipModel(
                    productInfo.productID, productInfo.skuID, productInfo.qty.toString(),
                    activity.shipTo, activity.currency
                )
            }

            R.id.add_btn -> {
                // The row shows progress and the target goes into activity.qty, while
                // productInfo.qty is left unchanged; qty 3 requests 4.
                activity.cartAdapter.data[pos].showProgress = true //更新
                activity.cartAdapter.notifyItemChanged(pos)
                activity.qty = productInfo.qty + 1
                activity.mViewModel.changeProductNum(
                    productInfo.shippingMoel,
                    productInfo.storeID, productInfo.productID,
                    productInfo.skuID, activity.qty
                )
            }
            R.id.reduce_btn -> {
                // A quantity of 1 sends nothing, so no request goes below 1.
                if (productInfo.qty == 1) return
                activity.cartAdapter.data[pos].showProgress = true//更新
                activity.cartAdapter.notifyItemChanged(pos)
                activity.qty = productInfo.qty - 1
                activity.mViewModel.changeProductNum(
                    productInfo.shippingMoel,
                    productInfo.storeID, productInfo.productID,
                    productInfo.skuID, activity.qty
                )

            }
            R.id.et_count -> {

                MaterialDialog(activity).apply {
                    title(R.string.enter_qty)
                    input(productInfo.qty.toString(), inputType = InputType.TYPE_CLASS_NUMBER) { _, text ->
                        val newQty = text.toString().toIntOrNull() ?: 0
                        // Text that is not a valid Int, including numbers too large for one,
                        // becomes 0 and is ignored, as is 0 itself; "5" requests 5.
                        if (text.isNotEmpty() && newQty > 0) {
                            activity.cartAdapter.data[pos].showProgress = true//更新
                            activity.cartAdapter.notifyItemChanged(pos)
                            activity.qty = newQty
                            activity.mViewModel.changeProductNum(
                                productInfo.shippingMoel,
                                productInfo.storeID, productInfo.productID,
                                productInfo.skuID, activity.qty
                            )
                        }
                    }
                    positiveButton(R.string.sure)
                    // Binding the dialog to the activity's lifecycle closes it along with the
                    // activity.
                    lifecycleOwner(activity)
                    show()
                }

            }


        }
    }

}
