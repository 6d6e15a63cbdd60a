/*
 * Holds a walk sign-in result parsed from JSON: walk counts, the gold Amount awarded, the
 * TotalAmount, and the walk time as a string.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class WalkSignIn(
        @SerializedName("WalkCount")
        var walkCount: Int,
        @SerializedName("WalkNum")
        var walkNum: Int,
        @SerializedName("Amount")
        var gold: Int,
        @SerializedName("TotalAmount")
        var totalGold: Int,
        @SerializedName("WalkTime")
        var time: String) {
    /**
     * Lists all five properties in declaration order, the same text a data class generates.
     */
    override fun toString(): String {
        return "WalkSignIn(walkCount=$walkCount, walkNum=$walkNum, gold=$gold, totalGold=$totalGold, time=$time)"
    }


}
