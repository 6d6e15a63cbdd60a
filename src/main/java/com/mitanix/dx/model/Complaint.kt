/*
 * Holds one complaint record whose fields Gson fills from the snake_case JSON keys in each
 * SerializedName, and makes it Parcelable so it can be put into a Bundle.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel writing and reading from the constructor properties; imgs may be
 * null, unlike the other fields.
 */
@Parcelize
data class Complaint(
    @SerializedName("accuse_number") var accuseNumber:String,
    @SerializedName("order_number") var orderNumber:String,
    @SerializedName("store_name") var storeName:String,
    @SerializedName("accuse_reason") var reason:String,
    @SerializedName("accuse_status") var status:String,
    @SerializedName("remarks") var remarks:String,
    @SerializedName("imgs") var imgs:List<String>? = ArrayList(),
    @SerializedName("add_time") var time:Long
):Parcelable
