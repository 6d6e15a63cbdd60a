package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * A page of reviews and the product's review count.
 */
data class ReviewList(
    @SerializedName("total") val total: Int = 0,
    @SerializedName("data") val data: List<Review> = emptyList()
)
