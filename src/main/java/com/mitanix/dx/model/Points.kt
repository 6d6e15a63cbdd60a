/*
 * Gson model pairing PointsBasicInfo totals with the Point entries read from "data".
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Points(
    @SerializedName("PointsBasicInfo")
    var info: PointsBasicInfo,
    @SerializedName("data")
    var data: List<Point> = emptyList()
)
