/*
 * Holds a user profile that Gson fills from JSON keys such as ID and UserName; only userId,
 * username and email are non-null types.
 */
package com.mitanix.dx.model

import com.google.gson.annotations.SerializedName

data class User(
        @SerializedName("ID")
        val userId: String,
        @SerializedName("UserName")
        val username: String,
        @SerializedName("FirstName")
        val firstName: String? = "",
        @SerializedName("LastName")
        val lastName: String? = "",
        @SerializedName("Gender")
        val gender: String? = "",
        @SerializedName("PhotoPath")
        val photoPath: String? = "",
        @SerializedName("Birthday")
        val birthday: String? = "",
        @SerializedName("email")
        val email: String) {

}
