/*
 * Gson model of one points entry; the creation time arrives as a Long and the count as a String.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Point(
    @SerializedName("ReasonDetail")
    var reasonDetail: String = "",
    @SerializedName("CreateTime")
    var createTime: Long = 0,
    @SerializedName("PointsCount")
    var pointsCount: String = ""
)
