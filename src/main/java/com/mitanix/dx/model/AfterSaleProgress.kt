/*
 * Describes one after-sale progress entry with a timestamp, an image string and a title.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class AfterSaleProgress(

    @SerializedName("time")
    var time: Long = 0,

    @SerializedName("img")
    var img: String,

    @SerializedName("title")
    var title: String
)
