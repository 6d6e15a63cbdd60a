/*
 * Carries a store's id and name from JSON, and as a Parcelable it can be passed between Android
 * components.
 */
package com.mitanix.dx.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Defaults of 0 and an empty name allow an instance with no arguments.
 */
@Parcelize
data class StoreInfo(
    @SerializedName("StoreId")
    var storeId: Int = 0,
    @SerializedName("StoreName")
    var storeName: String = ""
): Parcelable
