/*
 * Gson model holding coupon lists from a "data" or "Coupon" key, each empty when absent, and
 * Parcelable.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Coupons(

    @SerializedName("data")
    var data: List<Coupon> = emptyList(),

    @SerializedName("Coupon")
    var coupons : List<Coupon> = emptyList()

) : Parcelable
