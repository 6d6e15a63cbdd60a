/*
 * Groups sign-in entries under a total count, with the entries read from the JSON key list.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

/**
 * When built directly, signInList starts as an empty mutable list that callers can append to.
 */
data class SignInRecord(@SerializedName("SignCount")
                        var signCount: Int,
                        @SerializedName("list")
                        var signInList: MutableList<SignIn> = mutableListOf())
