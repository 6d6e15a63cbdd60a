/*
 * Models one row of an order confirmation list shown by a multi-type RecyclerView adapter. The
 * type field picks which of the four row kinds it is, and the fields below are grouped by that
 * kind.
 */
package com.mitanix.dx.view.adapter

import com.chad.library.adapter.base.entity.MultiItemEntity

class OrderConfirmItem : MultiItemEntity {

    /**
     * Row kind codes for type. They are distinct, so each row kind can map to its own layout.
     */
    companion object {
        const val STORE_NAME = 1
        const val PRODUCT = 2
        const val TOTAL = 3
        const val ALL_TOTAL = 4
    }

    /**
     * The adapter calls this to pick the row layout. It returns type, whose default 0 matches none
     * of the companion codes, so type must be set first.
     */
    override fun getItemType(): Int = type

    var type: Int = 0

    // head
    var storeName: String = ""
    var storeCoupon: Float = 0f

    //body
    var productID: String = ""
    var skuID: String = ""
    var storeID : Int = 0
    var productTitle: String = ""
    var productImg: String = ""
    var productPrice: String = ""
    /**
     * Starts as an empty list, so a product row with no attributes needs no null check.
     */
    var attrsDesc: List<String> = listOf()
    var qty: Int = 0
    var shippModelStatusType: Int = 0
    var message: String = ""

    //footer
    var subtotal: String = ""
    var shipping: String = ""
    var nocFreight: Float = 0f
    var shippingFeeType : Int = 0
    var shippingFee : String = ""
    var storeCouponHint: String = ""
    var productCouponHint: String = ""
    var total: String = ""

    //total
    var currencyValue: String = ""
    var currencyCode: String = ""
    var shippingModel: String = ""
}
