/*
 * Name and code pair, read by Gson from capitalized JSON keys.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Lang(
    @SerializedName("Name") var name: String,
    @SerializedName("Code") var code: String
)
