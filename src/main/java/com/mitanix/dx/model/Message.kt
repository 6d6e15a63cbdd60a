/*
 * @Parcelize generates Parcelable code covering all four constructor properties.
 */
package com.mitanix.dx.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Message(
    val storeid: Int,
    val productid: String,
    val skuid: String,
    val messages: String
) : Parcelable
