/*
 * Gson-mapped status record; endTime arrives as a String, unlike RedEnvelope's Long times.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class RedStatus(
        @SerializedName("EndTime")
        var endTime: String,
        @SerializedName("AmountStatus")
        var status: Int,
        @SerializedName("highestAmount")
        var amount:Int
)
