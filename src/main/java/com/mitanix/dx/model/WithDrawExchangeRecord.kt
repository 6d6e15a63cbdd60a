/*
 * Gson-parsed withdrawal or exchange record whose fields accept either of two JSON key sets, so
 * one class reads both payload shapes.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class WithDrawExchangeRecord(

    @SerializedName(value = "PayType", alternate = ["DataSource"])
    var type: Int,
    @SerializedName(value = "CreateTime", alternate = ["TransactionTime"])
    var time1: String,
    @SerializedName("ReviewTime")
    var time2: String? = "",
    @SerializedName("Reject")
    var reason: String,
    @SerializedName("BankNum")
    var BankNum: String,
    @SerializedName(value = "Amount", alternate = ["TransactionAmount"])
    var amount: String,
    @SerializedName(value = "Status", alternate = ["TransactionStatus"])
    var status: Int
)
