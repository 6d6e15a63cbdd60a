/*
 * Describes one purchasable variant read from JSON: price text, sales attributes, optional bulk
 * pricing and stock count.
 */
package com.mitanix.dx.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Sku(
    @SerializedName("_id")
    val id: Int,
    @SerializedName("SalesPrice")
    val SalesPrice: String,
    @SerializedName("SalesAttrs")
    val salesAttrs: List<SalesAttrs>,
    @SerializedName("BulkRateSet")
    val bulkRateSet: BulkRateSet?,
    @SerializedName("Inventory")
    val inventory: Int
): Parcelable
