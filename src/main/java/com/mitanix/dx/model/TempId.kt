/*
 * Maps the JSON field CustomerID to an integer temporary ID, defaulting to 0.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class TempId(
    @SerializedName("CustomerID")
    var tempId: Int = 0
)
