/*
 * Gson wrapper for the WithDrawExchangeRecord list under JSON key data.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class RecordList(
    @SerializedName("data")
    var items: List<WithDrawExchangeRecord> = arrayListOf()
)
