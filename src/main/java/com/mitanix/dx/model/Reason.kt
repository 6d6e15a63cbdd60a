/*
 * Gson-read code with two names; @Parcelize generates its Parcel code from the three constructor
 * properties.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import android.os.Parcelable

@Parcelize
data class Reason (
    @SerializedName("code")
    var code: Int,
    @SerializedName("name")
    var name: String,
    @SerializedName("en_name")
    var enName: String
): Parcelable
