/*
 * Gson model of a coupon the user holds, including seller and brief and detailed descriptions.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin can build an empty instance; isUsed stays an Int, not a
 * Boolean.
 */
data class MyCoupon(
    @SerializedName("title")
    var title: String = "",
    @SerializedName("is_used")
    var isUsed: Int = 0,
    @SerializedName("end_time")
    var endTime: Long = 0,
    @SerializedName("DescriptionBrief")
    var brief: String = "",
    @SerializedName("DescriptionDetails")
    var details: String = "",
    @SerializedName("SellerName")
    var sellerName: String = ""
)
