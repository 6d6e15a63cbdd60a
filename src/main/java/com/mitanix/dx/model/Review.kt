package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * One product review; [addTime] is in epoch seconds and [rating] a number as text.
 */
data class Review(
    @SerializedName("rating", alternate = ["overall_rating"]) val rating: String = "0",
    @SerializedName("addTime", alternate = ["add_time"]) val addTime: String = "0",
    @SerializedName("customerName", alternate = ["customer_name"]) val customerName: String? = null,
    @SerializedName("content") val content: String = ""
)
