package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * titleEn is filled from title_en, and Gson also accepts a title key for it.
 */
data class Category(
    @SerializedName("id") var id: Int = 0,
    @SerializedName(value = "title_en", alternate = ["title"]) var titleEn: String = "",
    @SerializedName("classimg") var img: String = ""
)
