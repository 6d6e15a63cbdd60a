/*
 * Parcelable holder that splits coupons into manual and auto lists, which stay empty when the JSON
 * omits them.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DetailCoupons(
    @SerializedName("manual") var manual: List<DetailCoupon> = emptyList(),
    @SerializedName("auto") var auto: List<DetailCoupon> = emptyList()
) : Parcelable
