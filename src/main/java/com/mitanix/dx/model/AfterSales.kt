/*
 * Wraps the after-sale records found under JSON key data, empty by default.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class AfterSales(

    @SerializedName("data")
    var data: List<AfterSale> = emptyList()
)
