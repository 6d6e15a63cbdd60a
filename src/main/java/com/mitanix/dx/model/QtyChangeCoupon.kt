/*
 * Gson-mapped pair of Coupon lists, each left empty when its JSON key is absent.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class QtyChangeCoupon (
    @SerializedName("sellerCoupon")
    var sellerCoupon: List<Coupon> = emptyList(),
    @SerializedName("skuCoupon")
    var skuCoupon: List<Coupon> = emptyList()
)
