/*
 * Gson-mapped record holding a walk count, scale, gold amount, rank integers and a list of
 * WalkSignIn entries.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class WalkSignInRecord(

    @SerializedName("WalkCount")
    var walkCount : Int,

    @SerializedName("ranks")
    var ranks : MutableList<Int> = mutableListOf(),

    @SerializedName("scale")
    var scale : Int,

    @SerializedName("Amount")
    var gold : Int,

    @SerializedName("list")
    var signInList : MutableList<WalkSignIn> = mutableListOf()
)
