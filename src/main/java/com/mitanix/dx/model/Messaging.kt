/*
 * Read-only Gson model for a messaging entry; its type is kept as a string, not a number.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Messaging(
    @SerializedName("id")
    val id: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String
)
