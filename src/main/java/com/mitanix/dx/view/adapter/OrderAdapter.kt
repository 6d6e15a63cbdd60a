/*
 * Shows an order list as a multi-type list in which each OrderListItem is a header, a product line
 * or a totals footer, each with its own layout. convert switches on the holder's view type and
 * reads only the fields that type needs from the shared item class. Every branch sets each view's
 * text and visibility from the item, because holders are recycled between rows. Buttons are
 * registered as child click targets, so taps are reported through the adapter's item-child click
 * callback rather than handled here.
 */
package com.mitanix.dx.view.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.mitanix.dx.R
import com.mitanix.dx.other.toDateString
import com.mitanix.dx.utils.ImageLoader

class OrderAdapter(var list: MutableList<OrderListItem>) :
    BaseMultiItemQuickAdapter<OrderListItem, BaseViewHolder>(list) {

    /**
     * Maps each of the three view types to its layout and starts with an empty list.
     */
    constructor() : this(arrayListOf()){
        addItemType(OrderListItem.HEAD,R.layout.item_order_list1)
        addItemType(OrderListItem.PRODUCT,R.layout.item_order_list2)
        addItemType(OrderListItem.TOTAL,R.layout.item_order_list3)
    }

    override fun convert(helper: BaseViewHolder, item: OrderListItem) {
        when(helper.itemViewType){
            OrderListItem.HEAD ->{
                // The header shows the order number, createOn multiplied by 1000 and formatted by
                // toDateString, and the status label; any status outside the fourteen listed maps
                // to an empty label, and the label itself is a click target.
                helper
                    .setText(R.id.tv_order_number, item.orderNumber)
                    .setText(R.id.tv_time, (item.createOn*1000).toDateString())
                    .setText(R.id.tv_status,
                        when (item.orderStatus) {
                            OrderStatus.PENDING_PAYMENT -> mContext.getString(R.string.pending_payment_status)
                            OrderStatus.PAYMENT_PROCESSING -> mContext.getString(R.string.payment_processing_status)
                            OrderStatus.PAYMENT_COMPLETED -> mContext.getString(R.string.payment_confirmed_status)
                            OrderStatus.SHIPMENT_PROCESSING -> mContext.getString(R.string.shipment_processing_status)
                            OrderStatus.PARTIAL_SHIPPED -> mContext.getString(R.string.partial_shipped_status)
                            OrderStatus.FULL_SHIPMENT -> mContext.getString(R.string.full_shipment_status)
                            OrderStatus.PENDING_DELIVERY -> mContext.getString(R.string.pending_delivery_status)
                            OrderStatus.COMPLETED -> mContext.getString(R.string.completed_status)
                            OrderStatus.CANCELLED -> mContext.getString(R.string.canceled_status)
                            OrderStatus.HOLD -> mContext.getString(R.string.hold_status)
                            OrderStatus.CLAIM -> mContext.getString(R.string.claim_status)
                            OrderStatus.DISPUTES -> mContext.getString(R.string.disputes_status)
                            OrderStatus.CONFLICT -> mContext.getString(R.string.conflict_status)
                            OrderStatus.CLOSED -> mContext.getString(R.string.closed_status)
                            else -> ""
                        }
                    ).addOnClickListener(R.id.tv_status)
            }
            OrderListItem.PRODUCT ->{
                ImageLoader.load(mContext,"http://img.shop-cdn.example" + item.productImg,helper.getView<View>(R.id.product_img) as ImageView)
                val imgAttr = helper.getView<ImageView>(R.id.img_attr)
                val productAttr = helper.getView<TextView>(R.id.product_attr2)
                val productAttrDesc = item.productAttrDesc
                // A productAttrDesc with a '|' is read as a label, then a comma list whose first
                // entry is a protocol-relative image path and whose other entries are attribute
                // values; for example 'Size|//p.jpg,Red,L' shows 'Size', loads 'http:' plus
                // '//p.jpg', and shows 'Red L ' with a trailing space. Text after a second '|' is
                // ignored.
                if (productAttrDesc.contains("|")) {
                    val split = productAttrDesc.split("|")
                    helper.setText(R.id.product_attr, split[0])
                    val split1 = split[1].split(",")
                    imgAttr.visibility = View.VISIBLE
                    ImageLoader.load(mContext,"http:" + split1[0],helper.getView(R.id.img_attr))
                    val length = split1.size
                    // With only the image entry there are no values to list, so the second
                    // attribute line is hidden.
                    if (length > 1) {
                        productAttr.visibility = View.VISIBLE
                        val stringBuilder = StringBuilder()
                        for (i in 1 until length) {
                            stringBuilder.append(split1[i] + " ")
                        }
                        productAttr.text = stringBuilder
                    } else productAttr.visibility = View.GONE
                } else {
                    // Without a '|' the whole description is plain text, so the attribute image
                    // and the value line are both hidden.
                    imgAttr.visibility = View.GONE
                    productAttr.visibility = View.GONE
                    helper.setText(R.id.product_attr, item.productAttrDesc)
                }
                val show = helper.getView<TextView>(R.id.tv_logistics)
                // One button serves two actions: completed orders whose branchStatus is 0 or 1000
                // offer evaluation; otherwise it offers logistics only when a tracking number
                // exists, and is hidden when none does. The click reports the same view id either
                // way.
                if (item.orderStatus==OrderStatus.COMPLETED&&(item.branchStatus==1000||item.branchStatus==0)){
                    show.text = mContext.getText(R.string.evaluation)
                    show.visibility = View.VISIBLE
                }else {
                    if (item.trackingNumber.isNotEmpty()) {
                        show.text = mContext.getText(R.string.view_logistics)
                        show.visibility = View.VISIBLE
                    } else show.visibility = View.GONE
                }
                helper.setText(R.id.product_desc,item.productName)
                    .setText(R.id.product_price,item.currencyValue+item.productPrice)
                    .setText(R.id.product_num," x"+item.productNum)
                    .addOnClickListener(R.id.tv_logistics)
            }
            OrderListItem.TOTAL ->{
                // Totals print currencyValue straight before each amount, with the discount given
                // a leading minus sign.
                helper.setText(R.id.tv_product_total,item.currencyValue+item.goodsTotal)
                    .setText(R.id.tv_ship,item.currencyValue+item.shippingFee)
                    .setText(R.id.tv_discount,"-"+item.currencyValue+item.discountTotal)
                    .setText(R.id.tv_total,item.currencyValue+item.grandTotal)
                val pay = helper.getView<TextView>(R.id.tv_pay)
                val cancel = helper.getView<TextView>(R.id.tv_cancel)
                // Chooses the two footer buttons by status: pending payment offers pay and cancel,
                // full shipment offers confirm receipt, completed and cancelled offer delete,
                // closed offers delete and complaint, and every other status hides both. Cancel's
                // text is set only where it is shown.
                when (item.orderStatus) {
                    OrderStatus.PENDING_PAYMENT -> {
                        pay.visibility = View.VISIBLE
                        cancel.visibility = View.VISIBLE
                        pay.text = mContext.getText(R.string.pay)
                        cancel.text = mContext.getText(R.string.cancel)
                    }
                    OrderStatus.FULL_SHIPMENT -> {
                        pay.visibility = View.VISIBLE
                        cancel.visibility = View.GONE
                        pay.text = mContext.getText(R.string.confirm_receipt)
                    }
                    OrderStatus.COMPLETED -> {
                        pay.visibility = View.VISIBLE
                        cancel.visibility = View.GONE
                        pay.text = mContext.getText(R.string.delete)
                    }
                    OrderStatus.SHIPMENT_PROCESSING,OrderStatus.CONFLICT -> {
                        pay.visibility = View.GONE
                        cancel.visibility = View.GONE
                    }
                    OrderStatus.CANCELLED -> {
                        pay.visibility = View.VISIBLE
                        cancel.visibility = View.GONE
                        pay.text = mContext.getText(R.string.delete)
                    }
                    OrderStatus.CLOSED -> {
                        pay.visibility = View.VISIBLE
                        cancel.visibility = View.VISIBLE
                        pay.text = mContext.getText(R.string.delete)
                        cancel.text = mContext.getText(R.string.complaint)
                    }
                    else -> {
                        pay.visibility = View.GONE
                        cancel.visibility = View.GONE
                    }
                }
                // Both buttons are registered as click targets on every footer, even when hidden,
                // and the reported id alone does not say whether tv_pay stood for pay, confirm
                // receipt or delete.
                helper.addOnClickListener(R.id.tv_pay)
                    .addOnClickListener(R.id.tv_cancel)
            }
        }
    }
}
