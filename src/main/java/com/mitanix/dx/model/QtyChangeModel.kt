/*
 * Gson-mapped pricing and shipping values plus nested coupon lists. Because coupon has no default,
 * Kotlin generates no no-arg constructor, so Gson skips the listed defaults and any absent key
 * leaves its field null.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class QtyChangeModel (
    @SerializedName("product_price")
    var price: String = "",
    @SerializedName("shipping_free")
    var shipping_free: String = "",
    @SerializedName("ShippingFee")
    var shippingFee: Int = 0,
    @SerializedName("shipping_model")
    var shipping_model: String = "",
    @SerializedName("ShippingDays")
    var shippingDays: String = "",
    @SerializedName("ShippModelStatusType")
    var ShippModelStatusType: Int = 0,
    @SerializedName("ShippModelChangeMsg")
    var ShippModelChangeMsg: String = "",
    @SerializedName("coupon")
    var coupon: QtyChangeCoupon
)
