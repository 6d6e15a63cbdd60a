/*
 * Gives an after-sale type's code, its name read from en_name and its reasons list, and is
 * Parcelable through @Parcelize.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AfterSaleType(

    @SerializedName("code")
    var code: Int = 0,

    @SerializedName("en_name")
    var name: String = "",

    @SerializedName("reason")
    var items: List<Reason> = ArrayList()
) : Parcelable
