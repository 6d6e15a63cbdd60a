/*
 * Gson-mapped pair of integer exchange and gold values.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class GoldExchange(
    @SerializedName("exchange") var exchange: Int,
    @SerializedName("gold") var gold: Int
)
