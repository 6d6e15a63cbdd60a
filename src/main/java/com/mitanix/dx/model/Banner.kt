/*
 * A read-only banner that Gson fills from capitalized JSON keys into an id, image, link URL, name
 * and link type.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Banner(
    @SerializedName("ActiveID") val id: String,
    @SerializedName("PhoneImg") val img: String,
    @SerializedName("LinkUrl") val url: String,
    @SerializedName("Name") val name: String,
    @SerializedName("LinkType") val type: String
)
