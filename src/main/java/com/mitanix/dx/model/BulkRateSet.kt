/*
 * Holds a discount, a sale price kept as text and a batch count, read by Gson from capitalized
 * JSON keys.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every field is nullable, so an explicit JSON null stays null rather than taking its default.
 */
@Parcelize
data class BulkRateSet(
    @SerializedName("Discount") val discount: Float? = 0f,
    @SerializedName("SalesPrice") val SalesPrice: String? = "",
    @SerializedName("Batches") val batches: Int? = 0
) : Parcelable
