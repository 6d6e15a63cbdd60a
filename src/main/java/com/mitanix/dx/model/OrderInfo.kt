/*
 * Describes one order as read from JSON, with Gson mapping each snake_case key to its field
 * through @SerializedName and nesting the order's line items and shipping address inside.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * Money totals and the currency value are kept as strings, just as they arrive. The item list
 * defaults to empty when a Kotlin caller leaves it out.
 */
data class OrderInfo(
    @SerializedName("store_id")
    var storeId: Int,
    @SerializedName("store_name")
    var storeName: String,
    @SerializedName("order_status")
    var orderStatus: Int,
    @SerializedName("discount_total")
    var discountTotal: String,
    @SerializedName("goods_total")
    var goodsTotal: String,
    @SerializedName("shipping_fee")
    var shippingFee: String,
    @SerializedName("grand_total")
    var grandTotal: String,
    @SerializedName("currency_code")
    var currencyCode: String,
    @SerializedName("currency_value")
    var currencyValue: String,
    @SerializedName("item")
    var item: List<OrderItem> = emptyList(),
    @SerializedName("shipping_address")
    var address: Address
)
