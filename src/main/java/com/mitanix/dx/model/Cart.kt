/*
 * Parcelable list of StoreProduct entries sharing one currency code, read from the keys data and
 * currencyCode.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Defaults give an empty list and a blank code.
 */
@Parcelize
data class Cart(
    @SerializedName("data") var data: List<StoreProduct> = listOf(),
    @SerializedName("currencyCode") var currencyCode: String = ""
) : Parcelable
