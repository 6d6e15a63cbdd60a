/*
 * Gson-parsed coupon data: a list under coupons and single DetailCoupon entries under login and
 * notLogin.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class HomeCoupons(
    @SerializedName("coupons")
    var coupons: List<DetailCoupon> = listOf(),
    @SerializedName("login")
    var login: DetailCoupon,
    @SerializedName("notLogin")
    var notLogin: DetailCoupon
)
