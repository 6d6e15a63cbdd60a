package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * data is null when the response omits the data key or sends null.
 */
data class ProductList(
  @SerializedName("remainingTime") var remainingTime: Int,
  @SerializedName("data") var data: List<Product>?
)
