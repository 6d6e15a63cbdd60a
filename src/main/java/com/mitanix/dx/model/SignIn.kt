/*
 * One sign-in entry read from JSON: its count, an amount and the sign time as text.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so callers must supply all three values.
 */
data class SignIn(@SerializedName("SignCount")
                  var signCount: Int,
                  @SerializedName("Amount")
                  var amount: Int,
                  @SerializedName("SignTime")
                  var time: String)
