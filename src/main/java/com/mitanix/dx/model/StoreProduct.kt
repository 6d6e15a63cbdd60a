/*
 * Gson model grouping a store's coupons, products, store details and coupon-usage flag.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StoreProduct(
    @SerializedName("Coupon")
    var coupon: List<Coupon> = listOf(),
    @SerializedName("ProductInfo")
    var productInfo: List<ProductInfo> = listOf(),
    @SerializedName("StoreInfo")
    var storeInfo: StoreInfo = StoreInfo(),
    @SerializedName("isUsedCoupon")
    var useCoupon: UseCoupon = UseCoupon()
) : Parcelable
