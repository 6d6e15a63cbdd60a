/*
 * Holds one after-sale record read from JSON by Gson; because every property has a default, keys
 * missing from the payload keep those defaults.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * The numeric type and status codes come with display strings typeStr and statusStr, and items is
 * read from the JSON key item.
 */
data class AfterSale(

    @SerializedName("after_sale_id")
    var afterSaleId: Int = 0,

    @SerializedName("type")
    var type: Int = 0,

    @SerializedName("status")
    var status: Int = 0,

    @SerializedName("add_time")
    var addTime: Long = 0,

    @SerializedName("goods_count")
    var goodsCount: Int = 0,

    @SerializedName("order_id")
    var orderId: String = "",

    @SerializedName("type_str")
    var typeStr: String = "",

    @SerializedName("status_str")
    var statusStr: String = "",

    @SerializedName("currency_value")
    var currencyValue: String = "",

    @SerializedName("item")
    var items: List<OrderItem> = ArrayList()
)
