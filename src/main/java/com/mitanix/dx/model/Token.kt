/*
 * Access token and its expires_in lifetime as read from JSON.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Token(
    @SerializedName("access_token")
    val token: String,
    @SerializedName("expires_in")
    val expire: Int
)
