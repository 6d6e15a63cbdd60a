/*
 * A Gson-mapped bank entry with a name, an image and a BIC, each defaulting to an empty string.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Bank(
    @SerializedName("bank") var bankName: String = "",
    @SerializedName("img") var img: String = "",
    @SerializedName("bic") var bic: String = ""
)
