/*
 * Registers an account through the repository on the IO dispatcher, then hands the result to
 * executeResponse, whose callbacks publish the data or message.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun registerUser(
    viewModel: UserViewModel,
    email: String,
    passWord: String,
    firstName: String,
    lastName: String
) {
    val response = withContext(Dispatchers.IO) {
        viewModel.repository.register(email, passWord, firstName, lastName)
    }
    viewModel.executeResponse(response, "register", success = {
        viewModel.mRegisterUser.value = response?.data
    }, failure = {
        viewModel.mMsg.value = response?.msg
    })
}
