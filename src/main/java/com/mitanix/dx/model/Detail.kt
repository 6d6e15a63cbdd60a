/*
 * Carries one product's details as Gson parses them from JSON. Each field's JSON key comes from
 * @SerializedName, and @Parcelize generates the Parcelable code so a Detail can be written to and
 * restored from a Parcel.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Property names differ from some keys, so "HightPrice" fills highPrice. Prices are held as
 * strings, and attrList is the only var, so it alone can be reassigned after parsing.
 */
@Parcelize
data class Detail(
        @SerializedName("currencyCode") val currencyCode: String,
        @SerializedName("currencyCodeSymbol") val currencyCodeSymbol: String,
        @SerializedName("ProductStatus") val productStatus: Int,
        @SerializedName("AvgRating") val avgRating: Int,
        @SerializedName("WishCount") val wishCount: Int,
        @SerializedName("CategoryPath") val categoryPath: String?,
        @SerializedName("ProductAttributes") val productAttributes: String?,
        @SerializedName("StoreID") val storeId: Int,
        @SerializedName("BrandId") val brandId: Int,
        @SerializedName("Title") val title: String,
        @SerializedName("LowPrice") val lowPrice: String,
        @SerializedName("HightPrice") val highPrice: String?,
        @SerializedName("OriginalLowPrice") val originalLowPrice: String?,
        @SerializedName("OriginalHightPrice") val originalHighPrice: String?,
        @SerializedName("ProductImg") val img: List<String>?,
        @SerializedName("Skus") val skuList: List<Sku>?,
        @SerializedName("AttrList") var attrList: List<AttrList>?
):Parcelable
