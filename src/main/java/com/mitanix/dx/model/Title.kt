/*
 * Gson model for an ID, status and start time; missing JSON keys keep these defaults.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Title(
    @SerializedName("_id")
    var id: Int = 0,
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("start_time")
    var startTime: String = ""
)
