/*
 * Gson model of one message; JSON keys message_type, file_url and create_on map to type, url and
 * time.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Msg(
    @SerializedName("message_type")
    var type: Int,
    @SerializedName("message")
    var message: String,
    @SerializedName("file_url")
    var url: String,
    @SerializedName("create_on")
    var time: Long
)
