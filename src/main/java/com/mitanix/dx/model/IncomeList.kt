/*
 * Gson fills gold and cash totals, plus a GoldList for each, from snake_case JSON keys.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class IncomeList(
    @SerializedName("gold_amount") var gold: Int,
    @SerializedName("gold_list")
    var goldList: GoldList,
    @SerializedName("cash_list")
    var cashList: GoldList,
    @SerializedName("cash_amount")
    var cash: Float
)
