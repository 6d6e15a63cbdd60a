/*
 * Country record that Gson fills from the JSON keys named in each annotation, parcelled between
 * screens and used as a multi-type list item whose view type is the mutable type field.
 */
package com.mitanix.dx.model

import android.annotation.SuppressLint
import android.os.Parcelable
import android.text.TextUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Country(
        @SerializedName("_id")
        var id: Int = 0,
        @SerializedName("Name")
        var name: String = "",
        @SerializedName("Code")
        var code: String = "",
        @SerializedName("img")
        var img: String = "",
        @SerializedName("CanPay")
        var pay: Int = 0,
        @SerializedName("CanShow")
        var show: Int = 0
) : Parcelable, MultiItemEntity {
    /**
     * Declared outside the constructor, so Parcelize skips isSelect and type, and data-class
     * equals and copy ignore them.
     */
    var isSelect: Boolean = false
    var type: Int = 0

    override fun getItemType(): Int {
        return type
    }

    @SuppressLint("DefaultLocale")
    fun getSection(): String {
        // Returns the uppercase first letter for grouping: "japan" gives "J", while an empty name
        // or "中国" gives "#".
        return if (TextUtils.isEmpty(name)) {
            "#"
        } else {
            val firstLetter = name.substring(0, 1)
            if (Pattern.compile("[a-zA-Z]").matcher(firstLetter).matches()) {
                firstLetter.toUpperCase()
            } else {
                "#"
            }
        }

    }
}
