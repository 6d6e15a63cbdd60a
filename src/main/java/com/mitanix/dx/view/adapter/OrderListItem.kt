/*
 * Models one row of an order list for a multi-type adapter. The type field chooses a head, product
 * or total row, and each row also carries status, store, price and address data.
 */
package com.mitanix.dx.view.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.mitanix.dx.model.Address
import com.mitanix.dx.model.OrderItem

class OrderListItem : MultiItemEntity {

    companion object {
        const val HEAD = 1
        const val PRODUCT = 2
        const val TOTAL = 3
    }

    /**
     * Returns type, which starts at 0. Zero is none of HEAD, PRODUCT or TOTAL, so type should be
     * set before the adapter reads it.
     */
    override fun getItemType(): Int = type

    //general
    var type: Int = 0
    /**
     * The default 0 is not one of the OrderStatus codes.
     */
    var orderStatus: Int = 0
    var branchStatus : Int = 0 // 子状态
    var storeName: String = ""

    //header
    var orderNumber: String = ""
    /**
     * A Long, unlike the String fields beside it, with 0L as the unset value.
     */
    var createOn: Long = 0L

    //body
    var productName: String = ""
    var goodsCount: Int = 0
    var orderId: Int = 0
    var productId: Int = 0
    var skuId: Int = 0
    var storeId: Int = 0
    var paymentId : Int = 0
    var productImg: String = ""
    var productPrice: String = ""
    var productAttrDesc: String = ""
    var productNum: Int = 0

    //footer
    var goodsTotal: String = ""
    var shippingFee: String = ""
    var discountTotal: String = ""
    var currencyValue: String = ""
    var grandTotal: String = ""

    //total
    var allTotal: String = ""
    var currencyCode: String = ""
    var countryCode: String = ""
    var shippingModel: String = ""

    //addr
    var address: Address? = null
    var orderMasterNumber: String=""
    var trackingNumber:String = ""
    /**
     * Also nullable, so callers must handle a row that has no OrderItem.
     */
    var orderItem :OrderItem? = null
}
