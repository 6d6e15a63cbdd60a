/*
 * Gson-mapped class id, name, image URL and product image list.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Recommend(
    @SerializedName("classId")
    var classId: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("imgUrl")
    var imgUrl: String = "",
    @SerializedName("product_img")
    var productImg: List<String>? = listOf()
)
