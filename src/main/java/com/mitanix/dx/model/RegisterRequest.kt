/*
 * Sends the four registration fields plus a fixed "2" to the service's register call.
 */
package com.mitanix.dx.model

import com.mitanix.dx.model.http.RetrofitHelper

internal suspend fun registerRequest(
    email: String,
    passWord: String,
    firstName: String,
    lastName: String
) = RetrofitHelper.service.register(email, passWord, firstName, lastName, "2")
