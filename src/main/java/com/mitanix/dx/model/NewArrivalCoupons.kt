/*
 * Gson wrapper that reads the object under JSON key "coupon" into a DetailCoupons value.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class NewArrivalCoupons(
    @SerializedName("coupon")
    var coupon: DetailCoupons
)
