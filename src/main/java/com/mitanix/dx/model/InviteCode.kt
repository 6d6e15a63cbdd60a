/*
 * Invite data read by Gson; cash and gold each accept either of two JSON keys, and gold stays a
 * String.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class InviteCode(
    @SerializedName(value = "cash_amount", alternate = ["red_cash"]) var cash: Float,
    @SerializedName("CustomerCode") var inviteCode: Long,
    @SerializedName(value = "gold_amount", alternate = ["gold"]) var gold: String,
    @SerializedName("gold_scale") var goldScale: Int
)
