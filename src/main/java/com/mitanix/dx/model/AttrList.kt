/*
 * A named, Parcelable group of Attr options mapped by Gson, in which the attr list may be null.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AttrList(
    @SerializedName("attr") var attr: List<Attr>?,
    @SerializedName("name") var name: String
): Parcelable
