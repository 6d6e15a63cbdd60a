/*
 * Holds one line of an order. Gson maps it from JSON, and it is Parcelable so it can be passed
 * inside a Bundle or Intent.
 */
package com.mitanix.dx.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class OrderItem(
    @SerializedName("product_id")
    var productId: Int = 0,
    @SerializedName("sku_id")
    var skuId: Int = 0,
    @SerializedName("product_price")
    var productPrice: String = "",
    @SerializedName("product_name")
    var productName: String = "",
    @SerializedName("product_img")
    var productImg: String = "",
    @SerializedName("product_nums")
    var productNum: Int = 0,
    @SerializedName("product_attr_desc")
    var productAttrDesc: String = "",
    @SerializedName("shipping_fee")
    var shippingFee: String = "",
    @SerializedName("shipping_model")
    var shippingModel: String = "",
    @SerializedName("tracking_number")
    var trackingNumber: String = ""
) : Parcelable
