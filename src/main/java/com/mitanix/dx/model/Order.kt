/*
 * Holds one order as Gson reads it from JSON. Each @SerializedName gives the JSON key for a
 * property, so Kotlin names can differ from the keys: "transaction_id" fills paymentId and "item"
 * fills items. Money amounts stay as strings, status codes as Int, and the creation time as Long.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is a var, so an Order can be changed after parsing. The generated equals and
 * hashCode compare all constructor properties, including the items list and the address.
 */
data class Order(
    @SerializedName("order_id") var orderId: Int,
    @SerializedName("order_number") var orderNumber: String,
    @SerializedName("order_master_number") var orderMasterNumber: String,
    @SerializedName("store_id") var storeId: Int,
    @SerializedName("transaction_id") var paymentId: Int,
    @SerializedName("store_name") var storeName: String,
    @SerializedName("order_status") var orderStatus: Int,
    @SerializedName("goods_count") var goodsCount: Int,
    @SerializedName("grand_total") var grandTotal: String,
    @SerializedName("goods_total") var goodsTotal: String,
    @SerializedName("discount_total") var discountTotal: String,
    @SerializedName("shipping_fee") var shippingFee: String,
    @SerializedName("currency_value") var currencyValue: String,
    @SerializedName("currency_code") var currencyCode: String,
    @SerializedName("order_branch_status") var branchStatus: Int,
    @SerializedName("create_on") var createOn: Long,
    @SerializedName("item")var items:MutableList<OrderItem> = arrayListOf(),
    @SerializedName("shipping_address") var address: Address
)
