/*
 * A Gson-mapped, Parcelable option entry holding an id and a name, plus an image and a selection
 * flag whose constructor defaults are empty and false.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Attr(
    @SerializedName("option_id") var optionId: String,
    @SerializedName("option_name") var optionName: String,
    @SerializedName("img") var img: String? = "",
    @SerializedName("isSelect") var isSelect: Boolean = false,
) : Parcelable
