/*
 * Transaction record that Gson maps from its capitalized JSON keys.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Income(
    @SerializedName("TransactionTime")
    var time: Long,
    @SerializedName("OperateType")
    var operateType: Int,
    @SerializedName("DataSource")
    var type: Int,
    @SerializedName("TransactionAmount")
    var num: Float
) {

    /**
     * As a body property, it is left out of equals, hashCode, copy and toString, and starts as
     * false.
     */
    var isGold = false
}
