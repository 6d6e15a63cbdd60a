/*
 * Gson model wrapping one "Descriptions" string, which has no default value.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class Descriptions(
        @SerializedName("Descriptions")
        val descriptions: String
    )
