/*
 * Gson model holding the new total and new inactive point counts as Strings.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class PointsBasicInfo(
    @SerializedName("NewTotalCount")
    var total: String = "",
    @SerializedName("NewInactiveCount")
    var inactive: String = ""
)
