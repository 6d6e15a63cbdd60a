/*
 * Data model that Gson fills from JSON with a list of titles, a coupon and a list of categories.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class ActivityTitle(
    @SerializedName("title")
    var title: List<Title> = emptyList(),
    @SerializedName("coupon")
    var coupon: DetailCoupons,
    @SerializedName("categories")
    var categories: List<Category> = emptyList()
)
