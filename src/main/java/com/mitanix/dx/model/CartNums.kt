/*
 * Wraps a single integer read from the cartNums key, with no default.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class CartNums(
    @SerializedName("cartNums") var cartNums: Int
)
