/*
 * Registers a user: a response class sends the details on the IO dispatcher, and the view model's
 * handler routes the outcome to the success or error class.
 */
package com.mitanix.dx.vm

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class UserViewModelRegister(
    private val model: UserViewModel,
    private val email: String,
    private val passWord: String,
    private val firstName: String,
    private val lastName: String
) {
    suspend operator fun invoke() {
        // The result is nullable, and both handler classes take a nullable response.
        val result = withContext(Dispatchers.IO) {
            UserViewModelRegisterResponse(model, email, passWord, firstName, lastName).invoke()
        }
        model.executeResponse(result, "register", {
            UserViewModelRegisterSuccess(model, result).invoke()
        }, {
            UserViewModelRegisterError(model, result).invoke()
        })
    }
}
