/*
 * Coupon record that Gson fills from server JSON and that can be parcelled. The constructor
 * defaults are empty strings, an empty list and zero.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Coupon(
    /** 优惠券名称 **/
    @SerializedName("Name") var name: String = "",
    /** 优惠券等级 **/
    @SerializedName("DiscountLevel") var discountLevel: String = "",
    /** 优惠券金额 **/
    @SerializedName("DiscountPrice") var discountPrice: String = "",
    /** 优惠券所属商圈 **/
    @SerializedName("CouponChannels") var channel: List<Int> = emptyList(),
    /** 优惠券id **/
    @SerializedName(value = "CouponId", alternate = ["coupon_id"]) var couponId: Int = 0,
    /** 优惠券是否可用 **/
    @SerializedName("isUsable") var isUsable: Int = 0,
    /** 商家ID **/
    @SerializedName("store_id") var storeId: Int = 0
) : Parcelable
