/*
 * Wraps the Income entries found under the JSON key data.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class GoldList(
    @SerializedName("data") var items: List<Income> = arrayListOf()
)
