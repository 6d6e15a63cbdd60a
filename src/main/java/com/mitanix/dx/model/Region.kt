/*
 * Gson-mapped selectable entry with text, value, image and a needChildren flag.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Region(
    @SerializedName("Text")
    var text:String = "",
    @SerializedName("Value")
    var value:String = "",
    @SerializedName("img")
    var img:String = "",
    @SerializedName("NeedChildren")
    var needChildren:Boolean
) {

    /**
     * Body property, so data-class equals, hashCode and copy ignore it.
     */
    var isSelect: Boolean = false
}
