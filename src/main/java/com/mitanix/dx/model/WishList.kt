/*
 * Parcelable wish-list group parsed by Gson, with an id, count, group name and nullable image
 * list; @Parcelize generates its Parcel code.
 */
package com.mitanix.dx.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class WishList(
    @SerializedName("id")
    var id: Int,
    @SerializedName("count")
    var count: Int,
    @SerializedName("group_name")
    var name: String,
    @SerializedName("img")
    var imgs : MutableList<String>? = mutableListOf()
) :  Parcelable
