/*
 * Wraps a Coupon read from the JSON key DiscountInfo, defaulting to an empty Coupon, and made
 * Parcelable by @Parcelize.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UseCoupon(@SerializedName("DiscountInfo")
                     var coupon: Coupon = Coupon()) : Parcelable
