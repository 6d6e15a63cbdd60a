/*
 * Describes one product line, with store, price, quantity and coupon data, that a multi-type list
 * adapter shows and that travels between components as a Parcelable. Gson fills the mutable fields
 * from the server's keys, and fields without an annotation are matched by their own names.
 * getItemType returns type, so setting type picks the row layout. Parceling writes the whole
 * object as one JSON string and reads it back.
 */
package com.mitanix.dx.model

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parceler
import kotlinx.android.parcel.Parcelize

@Parcelize
class ProductInfo : MultiItemEntity, Parcelable {
  @SerializedName("AttrsDesc")
  var attrsDesc: List<String> = emptyList()

  @SerializedName("Currency")
  var currency: String = ""

  @SerializedName("ProductID")
  var productID: String = ""

  @SerializedName("ProductImg")
  var productImg: String = ""

  @SerializedName("ProductPrice")
  var productPrice: String = ""

  @SerializedName("ProductTitle")
  var productTitle: String = ""

  @SerializedName("SkuID")
  var skuID: String = ""

  @SerializedName("StoreID")
  var storeID: Int = 0

  @SerializedName("StoreName")
  var storeName: String = ""

  @SerializedName("Qty")
  var qty: Int = 0

  @SerializedName("coupon")
  var coupon: List<Coupon> = emptyList()

  @SerializedName("isUsedCoupon")
  var useCoupon: UseCoupon = UseCoupon()

  /**
   * Stays 1 when the response omits IsHasInventory, because Gson builds the object through the
   * no-arg constructor and keeps the initialised default.
   */
  @SerializedName("IsHasInventory")
  var isHasInventory = 1

  @SerializedName("ShippingMoel")
  var shippingMoel = ""

  @SerializedName("ShippingFee")
  var shippingFee = ""

  @SerializedName("ShippingFeeType")
  var shippingFeeType = 0

  @SerializedName("ShippModelStatusType")
  var shippModelStatusType = 0

  var couponName = ""

  @SerializedName("IsChecked")
  var isChecked = 0

  var encumbrance = 0

  var discountPrice = "0"

  var type = 0

  var showProgress = false

  override fun getItemType(): Int {
    return type
  }

  var storeInfo:StoreInfo?=null

  /**
   * The fields live outside the constructor, so the parcel carries them as this class's JSON.
   */
  companion object : Parceler<ProductInfo> {
    override fun ProductInfo.write(parcel: Parcel, flags: Int) = parcel.writeString(Gson().toJson(this))

    /**
     * Builds a fresh instance from the JSON written above, so the nested Coupon, UseCoupon and
     * StoreInfo values come back as new objects too.
     */
    override fun create(parcel: Parcel): ProductInfo = Gson().fromJson(parcel.readString(), ProductInfo::class.java)
  }
}
