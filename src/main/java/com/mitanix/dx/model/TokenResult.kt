/*
 * Response envelope carrying a Token plus the server's code and message fields.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class TokenResult(
    @SerializedName("data")
    val data: Token,
    @SerializedName("code")
    val code: Int,
    @SerializedName("msg")
    val msg: String
)
