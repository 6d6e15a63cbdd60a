/*
 * Holds one coupon parsed from JSON by Gson and acts as a multi-type list row, whose layout is
 * picked by the mutable type field through getItemType.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DetailCoupon(
    @SerializedName("coupon_id") var couponId: Int = 0,
    @SerializedName("skus") var skus: List<String> = emptyList(),
    @SerializedName("brief") var brief: String = "",
    @SerializedName("description") var description: String = "",
    @SerializedName("imgUrl") var imgUrl: String = "",
    @SerializedName("LinkUrl") var LinkUrl: String = "",
    @SerializedName("expires") var expires: String = ""
) : MultiItemEntity, Parcelable {
    /**
     * These body properties are outside the constructor, so Parcelize does not write them and
     * equals, hashCode and copy ignore them.
     */
    var isReceive: Boolean = false
    var type = 0
    var title: String = ""
    override fun getItemType() = type

}
