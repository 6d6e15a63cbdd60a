/*
 * Gson-mapped payload: a RedRecord list, start and end times, a daily count and an amount kept as
 * text.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * JSON key CustomerCode populates inviteCode.
 */
data class RedEnvelope(
    @SerializedName("data")
    var items: List<RedRecord> = arrayListOf(),
    @SerializedName("CustomerCode")
    var inviteCode: Long,
    @SerializedName("StartTime")
    var startTime: Long,
    @SerializedName("EndTime")
    var endTime: Long,
    @SerializedName("todayNum")
    var todayNum: Int,
    @SerializedName("RedAmount")
    var amount:String
)
