/*
 * Holds one product as Gson reads it from JSON, with prices kept as strings and sales, review and
 * shipping figures as integers.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * LowPrice also accepts the SalesPrice key and OriginalLowPrice accepts OriginalPrice, so both
 * response shapes fill the same fields.
 */
data class Product(
  @SerializedName("id") val id: Int,
  @SerializedName("FirstProductImage") val firstProductImage: String,
  @SerializedName("Title") val title: String,
  @SerializedName(value = "LowPrice", alternate = arrayOf("SalesPrice")) val lowPrice: String,
  @SerializedName("HightPrice") val highPrice: String,
  @SerializedName(value = "OriginalLowPrice", alternate = arrayOf("OriginalPrice")) val originalLowPrice: String,
  @SerializedName("OriginalHightPrice") val originalHighPrice: String,
  @SerializedName("Discount") val Discount: String,
  @SerializedName("SalesCounts") val SalesCounts: Int,
  @SerializedName("ReviewCount") val reviewCount: Int,
  @SerializedName("ShippingFee") val shippingFee: Int,
  @SerializedName("currencyCode")var currencyCode: String,
  @SerializedName("currencyCodeSymbol")var currencyCodeSymbol: String
) {
  /**
   * Declared in the body, so the data class's equals, hashCode, copy and toString ignore it.
   */
  var isWish : Boolean =false
}
