package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One option of a SKU; its label is customValue, else defaultValue, else value.
 */
@Parcelize
data class SalesAttrs(
    @SerializedName("optionId", alternate = ["option_id"]) val optionId: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("value") val value: String? = null,
    @SerializedName("customValue") val customValue: String? = null,
    @SerializedName("defaultValue") val defaultValue: String? = null
) : Parcelable
