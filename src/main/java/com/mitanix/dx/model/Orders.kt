/*
 * Gson model of one page of orders; the JSON "total" fills orderId and "data" fills order.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Orders (
    @SerializedName("total")
    var orderId: Int,
    @SerializedName("current_page")
    var currentPage: Int,
    @SerializedName("data")
    var order: List<Order>? = emptyList()
)
