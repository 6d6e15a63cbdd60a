/*
 * Carries an after-sale's order id, items and shipping address, mapped from JSON keys by Gson.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class AfterSaleDetail(

    @SerializedName("order_id")
    var orderId: Int = 0,

    @SerializedName("item")
    var items: List<OrderItem> = ArrayList(),

    @SerializedName("shipping_address")
    var address: Address
)
