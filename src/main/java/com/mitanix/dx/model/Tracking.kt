/*
 * Gson model mapping the JSON keys a and z to two strings.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Tracking(
    @SerializedName("a")
    var a: String,
    @SerializedName("z")
    var z: String
)
