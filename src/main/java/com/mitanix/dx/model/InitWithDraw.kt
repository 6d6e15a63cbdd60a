/*
 * Gson maps cash_amount to cash and is_one to isOne.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class InitWithDraw(
    @SerializedName("cash_amount") var cash: Float,
    @SerializedName("is_one") var isOne: Int
)
