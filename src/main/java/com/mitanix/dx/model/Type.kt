/*
 * Code-and-name JSON entry that a multi-type list adapter renders according to its type field.
 */
package com.mitanix.dx.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

data class Type(
    @SerializedName("code")
    var code: Int,
    @SerializedName("name")
    var name: String
) : MultiItemEntity {
    /**
     * Declared in the body, so equals and hashCode ignore these.
     */
    var parentCode: Int = 0
    var isSelect: Boolean = false
    var type: Int = 0

    override fun getItemType(): Int {
        return type
    }
}
