/*
 * Gson model of a payment method and its banks, also used as a multi-type list item whose view
 * type is its type field.
 */
package com.mitanix.dx.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName

data class PayType (

    @SerializedName("payname")
    var payName: String = "",
    @SerializedName("channelName")
    var channelName: String = "",
    @SerializedName("BankList")
    var bankList: List<Bank> = emptyList(),
    @SerializedName("isSelect")
    var isSelect: Int = 0
) : MultiItemEntity{
    override fun getItemType(): Int = type
    /**
     * These sit in the body, so the data-class equals, hashCode and copy ignore type and select.
     */
    var type: Int = 0
    var select: String = ""
}
