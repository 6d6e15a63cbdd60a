/*
 * Maps an invite response from JSON, where the key top fills items and CustomerCode fills the Long
 * inviteCode.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class GoldInviteList(
    @SerializedName("gold") var gold: String,
    @SerializedName("top") var items: List<RedRecord> = arrayListOf(),
    @SerializedName("list") var list: RedEnvelope,
    @SerializedName("CustomerCode") var inviteCode: Long
)
