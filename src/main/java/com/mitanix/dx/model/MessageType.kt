/*
 * Gson model pairing a numeric code and name with a nested list read from JSON key "children".
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * Kotlin callers that omit childs get a fresh empty ArrayList.
 */
data class MessageType(
    @SerializedName("code")
    var code: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("children")
    var childs: MutableList<Type> = ArrayList()
)
