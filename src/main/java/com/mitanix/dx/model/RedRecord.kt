/*
 * One Gson-mapped entry of RedEnvelope.items, read from PascalCase JSON keys.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * Only url is nullable; amount stays unparsed text.
 */
data class RedRecord(
        @SerializedName("UserName")
        var userName: String,
        @SerializedName("CreateTime")
        var time: Long,
        @SerializedName("DataSource")
        var type: Int,
        @SerializedName("UserImg")
        var url: String? = "",
        @SerializedName("TransactionAmount")
        var amount:String
)
