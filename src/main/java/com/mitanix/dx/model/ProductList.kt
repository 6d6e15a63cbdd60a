package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * data is null when the response omits the data key or sends null. Unwrapped answers (search)
 * carry a failure's code and msg beside it.
 */
data class ProductList(
  @SerializedName("remainingTime") var remainingTime: Int,
  @SerializedName("data") var data: List<Product>?
) : BaseBean()
